/*
 * Maps a locale code such as "de-de" to a flag drawable and to a language label, and holds those
 * values for one language as an immutable record. Both lookups fall back to English for any code
 * they do not list.
 */
package kingdom.strategy.war.ds;

import android.content.Context;

import kingdom.strategy.war.R;

public class Language {

    public final int flagImageId;
    public final String short_name;
    public final String language_name;

    public Language(String language_name, String short_name, int flagImageId) {
        this.flagImageId = flagImageId;
        this.short_name = short_name;
        this.language_name = language_name;
    }

    /**
     * The match is exact and case-sensitive, so "DE-DE" or an unlisted code such as "it-it"
     * returns the English flag. A null value throws NullPointerException because equals is called
     * on it.
     */
    public static int getFlagImage(String value) {
        int id = R.drawable.flag_en;
        if (value.equals("tr-tr")) {
            id = R.drawable.flag_tr;
        } else if (value.equals("en-us")) {
            id = R.drawable.flag_en;
        } else if (value.equals("de-de")) {
            id = R.drawable.flag_de;
        } else if (value.equals("pt-br")) {
            id = R.drawable.flag_pt;
        } else if (value.equals("es-es")) {
            id = R.drawable.flag_es;
        } else if (value.equals("nl-nl")) {
            id = R.drawable.flag_nl;
        } else if (value.equals("fr-fr")) {
            id = R.drawable.flag_fr;
        } else if (value.equals("ru-ru")) {
            id = R.drawable.flag_ru;
        }
        return id;
    }

    /**
     * Uses the same code table as getFlagImage, but reads the label from the context's string
     * resources; unknown codes get the en_us string, and a null value throws.
     */
    public static String getLanguageName(Context context, String value) {
        String label = context.getString(R.string.en_us);
        if (value.equals("tr-tr")) {
            label = context.getString(R.string.tr_tr);
        } else if (value.equals("en-us")) {
            label = context.getString(R.string.en_us);
        } else if (value.equals("de-de")) {
            label = context.getString(R.string.de_de);
        } else if (value.equals("pt-br")) {
            label = context.getString(R.string.pt_br);
        } else if (value.equals("es-es")) {
            label = context.getString(R.string.es_es);
        } else if (value.equals("nl-nl")) {
            label = context.getString(R.string.nl_nl);
        } else if (value.equals("fr-fr")) {
            label = context.getString(R.string.fr_fr);
        } else if (value.equals("ru-ru")) {
            label = context.getString(R.string.ru_ru);
        }
        return label;
    }
}
