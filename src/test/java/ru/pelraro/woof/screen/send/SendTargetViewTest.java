package ru.pelraro.woof.screen.send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.woof.chat.page.ChatItem;
import ru.pelraro.woof.controller.recents.UiRecent;
import ru.pelraro.woof.dao.Recent;

/**
 * Job 62: in the send-to picker each recipient row toggles on a tap and reports the recipient with
 * its new state (several can be picked); binding a row to an item, as recycling does, reports
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTargetViewTest {

    @Test
    public void tapsToggleTheBoundRecipientAndBindingReportsNothing() {
        final List<Object[]> reports = new ArrayList<>();
        SendTargetView<UiRecent> row = SendTargetView_.create(RuntimeEnvironment.getApplication(),
                new BaseSendTargetView.SendTargetParams<UiRecent>() {
                    @Override
                    public void onChecked(UiRecent item, boolean newValue) {
                        reports.add(new Object[]{item, newValue});
                    }
                });
        UiRecent first = recent("first");
        UiRecent second = recent("second");

        row.accept(item(first, false));
        row.performClick();
        row.accept(item(second, true));
        row.performClick();

        assertEquals(2, reports.size());
        assertSame(first, reports.get(0)[0]);
        assertTrue((Boolean) reports.get(0)[1]);
        assertSame(second, reports.get(1)[0]);
        assertEquals(Boolean.FALSE, reports.get(1)[1]);
    }

    private static UiRecent recent(String sn) {
        Recent recent = new Recent(sn);
        recent.name = sn;
        return new UiRecent(recent, null);
    }

    private static ChatItem<UiRecent> item(final UiRecent recent, final boolean checked) {
        return new ChatItem<UiRecent>() {
            @Override
            public UiRecent getData() {
                return recent;
            }

            @Override
            public boolean isChecked() {
                return checked;
            }

            @Override
            public int getIndex() {
                return 0;
            }
        };
    }
}
