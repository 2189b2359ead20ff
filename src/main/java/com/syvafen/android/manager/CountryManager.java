/*
 * Loads the country list from a bundled JSON resource once, at construction, and serves it in two
 * views: every country, and only the countries that have a phone prefix. Each view keeps a list
 * and an array of display strings in the same order, so a spinner position, a list index and a
 * name index all point at the same country. The index-to-code and code-to-index methods translate
 * between spinner positions and country codes for either view.
 */
package com.syvafen.android.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.syvafen.android.R;
import com.syvafen.android.data.model.Country;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class CountryManager {
    private final List<Country> mCountries;

    private final List<Country> mPhoneCountries;

    private final String[] mCountryNames;

    private final String[] mPhoneCountryNames;

    public CountryManager(Context context) {
        mCountries = loadCountries(context);
        // Filtering keeps the original order, so phone indices can differ from full-list indices:
        // with countries A, B and C where only B lacks a prefix, the phone list is A, C, and C has
        // phone index 1 but country index 2.
        mPhoneCountries = filterNonPhoneCountries(mCountries);
        mCountryNames = createCountryNames(mCountries);

        mPhoneCountryNames = createCountryNamesWithPhonePrefix(mPhoneCountries);
    }

    /**
     * Any index outside the list returns null instead of throwing.
     */
    public String getPhoneCountryCode(int index) {
        if (index >= 0 && index < mPhoneCountries.size()) {
            return mPhoneCountries.get(index).getCode();
        }
        return null;
    }

    public String getCountryCode(int index) {
        if (index >= 0 && index < mCountries.size()) {
            return mCountries.get(index).getCode();
        }
        return null;
    }

    public String[] getCountryNames() {
        return mCountryNames;
    }

    public ArrayAdapter getCountryAdapter(Context context) {
        ArrayAdapter adapter = new ArrayAdapter<>(context, 2131558659, mCountryNames);
        // The open drop-down rows use their own layout, separate from the one given to the
        // constructor.
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        return adapter;
    }

    public ArrayAdapter getPhoneCountryAdapter(Context context) {
        ArrayAdapter adapter = new ArrayAdapter<>(context, 2131558659, mPhoneCountryNames);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        return adapter;
    }

    public int getPhoneCountryIndex(String countryCode) {
        return getCountryPositionByCode(countryCode, mPhoneCountries);
    }

    public int getCountryIndex(String countryCode) {
        return getCountryPositionByCode(countryCode, mCountries);
    }

    /**
     * Scans the list in order and compares codes with equals. A null code returns -1 without
     * scanning, the first match wins when codes repeat, and -1 also means no match.
     */
    private static int getCountryPositionByCode(String countryCode, List<Country> countries) {
        if (countryCode == null) {
            return -1;
        }

        for (int i = 0; i < countries.size(); i++) {
            Country country = countries.get(i);
            if (countryCode.equals(country.getCode())) {
                return i;
            }
        }

        return -1;
    }

    private static String[] createCountryNamesWithPhonePrefix(List<Country> countries) {
        String[] result = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            result[i] = countries.get(i).getNameWithPhonePrefix();
        }
        return result;
    }

    private static String[] createCountryNames(List<Country> countries) {
        String[] result = new String[countries.size()];
        for (int i = 0; i < countries.size(); i++) {
            result[i] = countries.get(i).getName();
        }
        return result;
    }

    private static List<Country> filterNonPhoneCountries(List<Country> countries) {
        List<Country> result = new ArrayList<>(countries.size());
        for (Country country : countries) {
            // TextUtils.isEmpty treats a null prefix the same as a zero-length one, so both are
            // dropped.
            if (TextUtils.isEmpty(country.getPhonePrefix())) continue;
            result.add(country);
        }
        return result;
    }

    private static List<Country> loadCountries(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.countries);
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream));

        Gson gson = new Gson();
        Type type = new TypeToken<List<Country>>() {
        }.getType();

        // The TypeToken keeps the generic element type, so Gson builds a List of Country from the
        // top-level JSON array instead of generic maps.
        List<Country> result = gson.fromJson(reader, type);
        IOUtils.closeQuietly(reader);
        IOUtils.closeQuietly(inputStream);

        return result;
    }

}
