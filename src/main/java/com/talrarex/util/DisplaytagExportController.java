/*
 * Reads export settings from the Shark engine properties and checks a displaytag export against
 * the configured row limit. control returns a small result object instead of throwing, and that
 * object carries a localized message when the limit is exceeded.
 */
package com.talrarex.util;

import com.talrarex.i18n.I18N;

import java.util.List;

import org.enhydra.shark.Shark;

/**
 * Ustawienia i kontrola eksportu tabel displaytag (Excel, CSV) z wyszukiwania zaawansowanego.
 */
public class DisplaytagExportController {

    /** Ustawienie: największa liczba wierszy eksportu (0 lub brak - bez ograniczenia). */
    public static final String MAX_ROWS_OPTION = "DisplaytagExportMaxRows";

    private I18N oMessage;

    public DisplaytagExportController() {
    }

    public DisplaytagExportController(I18N oMessage) {
        this.oMessage = oMessage;
    }

    /** Czy włączona opcja (ustawienie silnika o podanej nazwie, true/false). */
    public boolean checkOption(String option) {
        // A missing property reads as "false". Only "true" in any letter case, after trimming,
        // turns the option on.
        return Boolean.parseBoolean(Shark.getInstance().getProperties().getProperty(option, "false").trim());
    }

    /** Sprawdza, czy wynik można wyeksportować (limit wierszy). */
    public DisplaytagExportControlResult control(List<?> rows) {
        int max = 0;
        try {
            max = Integer.parseInt(Shark.getInstance().getProperties().getProperty(MAX_ROWS_OPTION, "0").trim());
        } catch (NumberFormatException e) {
            // A non-numeric limit falls back to 0, which, like any negative value, means no limit.
            max = 0;
        }
        int size = rows != null ? rows.size() : 0;
        // With a limit of 1000, 1000 rows pass and 1001 rows fail with the message followed by ":
        // 1000". Null rows count as 0.
        if (max > 0 && size > max) {
            // Without an I18N instance, as after the no-argument constructor, a fixed English text
            // is used.
            String text = oMessage != null ? oMessage.getString("Przekroczono_maksymalna_liczbe_wierszy_eksportu") : "Export rows limit exceeded";
            return new DisplaytagExportControlResult(false, text + ": " + max);
        }
        return new DisplaytagExportControlResult(true, null);
    }

    public static class DisplaytagExportControlResult {

        private final boolean success;
        private final String errorMessage;

        public DisplaytagExportControlResult(boolean success, String errorMessage) {
            this.success = success;
            this.errorMessage = errorMessage;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }
}
