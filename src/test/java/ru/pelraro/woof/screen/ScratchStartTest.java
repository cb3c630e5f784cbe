package ru.pelraro.woof.screen;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import life.o.MainActivity_;

@RunWith(RobolectricTestRunner.class)
@Config(application = ru.pelraro.woof.WoofApplication.class)
public class ScratchStartTest {
  @Test public void start() throws Exception {
    android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
    ru.pelraro.jproto.wim.Credentials.Builder credentials = ru.pelraro.jproto.wim.Credentials.newBuilder();
    credentials.login = "alice@example"; credentials.token = "token"; credentials.sessionKey = "key";
    ru.pelraro.woof.controller.profile.Profile.ProfileBuilder profile = ru.pelraro.woof.controller.profile.Profile.builder();
    profile.nickname = "Alice"; profile.avatarExpression = "avatar"; profile.credentials = credentials.build();
    if (System.getProperty("noprofile") == null) ru.pelraro.woof.controller.profile.SingletonProfileStore.getInstance(app).saveProfile(profile.build());
    shadowOf(app).grantPermissions(android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("STARTED " + activity);
    life.o.ContainerHost host = activity;
    String[] steps = System.getProperty("steps", "profile,search,camera").split(",");
    for (String st : steps) {
      try {
        if (st.equals("profile")) host.showStack();
        else if (st.equals("search")) host.hideStack();
        else if (st.equals("camera")) host.openCamera();
        else if (st.equals("recents")) host.showRecents();
        else if (st.equals("settings")) host.addScreen(ru.pelraro.woof.screen.settings.SettingsScreen_.build(activity), false);
        else if (st.equals("invite")) host.addScreen(ru.pelraro.woof.screen.InviteScreen_.build(activity), false);
        else if (st.equals("back")) activity.onBackPressed();
        else if (st.startsWith("clicktext:")) {
          java.util.List<android.view.View> found = new java.util.ArrayList<>();
          findText(activity.getWindow().getDecorView(), st.substring(10), found);
          System.out.println("  found " + found.size());
          android.view.View v = found.get(found.size() - 1);
          while (!v.hasOnClickListeners() && v.getParent() instanceof android.view.View) v = (android.view.View) v.getParent();
          System.out.println("  clicking " + v);
          v.performClick();
          org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        else if (st.startsWith("contact:")) { host.removeContact(ru.pelraro.woof.controller.contacts.ContactItem.fromScreenNameAndName(st.substring(8), "Bob")); }
        else if (st.startsWith("chat:")) { host.addContact(ru.pelraro.woof.controller.contacts.ContactItem.fromScreenNameAndName(st.substring(5), "Bob")); }
        else if (st.equals("texts")) { java.util.List<android.view.View> f = new java.util.ArrayList<>(); findText(activity.getWindow().getDecorView(), "", f); for (android.view.View x : f) System.out.println("  text: " + ((android.widget.TextView) x).getText()); }
        else if (st.equals("wait")) { for (int k = 0; k < 20; k++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); } System.out.println("  dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); }
        else if (st.startsWith("click:") || st.startsWith("type:")) {
          String[] a = st.split(":");
          int id = life.o.R.id.class.getField(a[1]).getInt(null);
          java.util.List<android.view.View> found = new java.util.ArrayList<>();
          find(activity.getWindow().getDecorView(), id, found);
          System.out.println("  found " + found.size() + " " + a[1]);
          android.view.View v = found.get(found.size() - 1);
          if (a[0].equals("click")) v.performClick(); else ((android.widget.TextView) v).setText(a[2]);
          org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        else if (st.equals("top")) { android.content.Intent i = shadowOf(activity).getNextStartedActivity(); System.out.println("  intent " + i + (i != null ? " " + i.getExtras() : "")); }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("STEP OK " + st + " top=" + top(activity.getWindow().getDecorView()));
      } catch (Throwable t) { System.out.println("STEP FAIL " + st); t.printStackTrace(System.out); }
    }
  }

  static void find(android.view.View v, int id, java.util.List<android.view.View> out) {
    if (v.getId() == id && v.isShown()) out.add(v);
    if (v instanceof android.view.ViewGroup) { android.view.ViewGroup g = (android.view.ViewGroup) v; for (int i = 0; i < g.getChildCount(); i++) find(g.getChildAt(i), id, out); }
  }
  static String top(android.view.View v) {
    StringBuilder b = new StringBuilder();
    collect(v, b, 0);
    return b.toString();
  }
  static void collect(android.view.View v, StringBuilder b, int d) {
    if (!v.isShown()) return;
    String n = v.getClass().getName();
    if (n.startsWith("ru.pelraro.woof.screen") || n.startsWith("ru.pelraro.woof.profile") || n.startsWith("ru.pelraro.woof.search") || n.startsWith("ru.pelraro.woof.chat.") || n.startsWith("ru.pelraro.woof.widget.dialog") || n.contains("registration")) { if (n.endsWith("Screen_") || n.endsWith("Dialog_") || n.endsWith("Screen") || n.endsWith("View_")) b.append(n.substring(n.lastIndexOf('.') + 1)).append(' '); }
    if (v instanceof android.view.ViewGroup) { android.view.ViewGroup g = (android.view.ViewGroup) v; for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b, d + 1); }
  }

  static void findText(android.view.View v, String t, java.util.List<android.view.View> out) {
    if (!v.isShown()) return;
    if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(t) && ((android.widget.TextView) v).getText().length() > 0) out.add(v);
    if (v instanceof android.view.ViewGroup) { android.view.ViewGroup g = (android.view.ViewGroup) v; for (int i = 0; i < g.getChildCount(); i++) findText(g.getChildAt(i), t, out); }
  }
}
