package ru.pelraro.woof.widget.adaptivetext;

import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Механизм выбора градации размера текста
 */
public final class AdaptiveSizer {

    /**
     * Текущая градация
     */
    /*package*/ AdaptiveTextGradation currentGradation;

    /**
     * Градации размера текста
     */
    private final List<AdaptiveTextGradation> gradations = new ArrayList<>(8);

    /*package*/ AdaptiveSizer() {
    }

    /**
     * Добавить градацию
     */
    public final void addGradation(final AdaptiveTextGradation gradation) {
        gradations.add(gradation);
    }

    /**
     * Добавить размер текста
     */
    /*package*/ final void addTextSize(final float textSizePx) {
        gradations.add(new AdaptiveTextGradation(textSizePx));
    }

    /**
     * Найти подходящую градацию
     */
    /*package*/ final AdaptiveTextGradation chooseGradation(final TextView tv, final CharSequence text) {
        // At least one size must be added before choosing; the text views add them with
        // addGradation.
        if (gradations.isEmpty()) {
            throw new IllegalStateException("No gradations");
        }

        // Empty text clears the remembered choice so later text is tried from the first gradation
        // again.
        if (text.length() == 0) {
            currentGradation = null;
            // Для пустого текста берем последнюю градацию
            return gradations.get(gradations.size() - 1);
        }

        // Any line break selects the last gradation without measuring; the remembered choice is
        // kept.
        if (TextUtils.indexOf(text, '\n') >= 0) {
            // Для многострочного текста берем последнюю градацию
            return gradations.get(gradations.size() - 1);
        }

        // Keeping the previous size while it still fits means a shorter text does not jump back to
        // a larger size.
        if (currentGradation != null) {
            // Сперва пробуем предидущий размер
            if (currentGradation.fits(tv, text)) {
                return currentGradation;
            }
        }

        // Ищем подходящую градацию среди всех, кроме последней
        for (int i = 0; i < gradations.size() - 1; i++) {
            final AdaptiveTextGradation testGradation = gradations.get(i);
            if (testGradation.fits(tv, text)) {
                currentGradation = testGradation;
                return testGradation;
            }
        }

        // Если не влезли, берем самый последний
        currentGradation = gradations.get(gradations.size() - 1);
        return currentGradation;
    }
}
