/*
 * Developer settings screen inflated from preferences XML. A list preference selects the server
 * tunnel through Env, and two plain preferences show API and web URLs as their summaries.
 */
package com.syvafen.android.fragment;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.syvafen.android.R;
import com.syvafen.android.activity.AboutActivity;
import com.syvafen.android.activity.DeveloperOptionsActivity;
import com.syvafen.android.presentation.MainActivity;
import com.syvafen.android.config.Env;

public class DeveloperOptionsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_developer_options);

        String currentTunnelKey = Env.getCurrentTunnelKey();

        final ListPreference tunnelPreference = (ListPreference) findPreference("debug_server_tunnel");
        // Preselects the stored tunnel key so the list shows the current choice.
        tunnelPreference.setValue(currentTunnelKey);
        tunnelPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            Env.setTunnel((String) newValue);
            // After Env stores the new tunnel, the stack is rebuilt as Main, About and
            // DeveloperOptions, so the user ends up on this screen again. Returning true lets the
            // preference save the value.
            TaskStackBuilder.create(getActivity())
                    .addNextIntent(new Intent(getActivity(), MainActivity.class))
                    .addNextIntent(new Intent(getActivity(), AboutActivity.class))
                    .addNextIntent(new Intent(getActivity(), DeveloperOptionsActivity.class))
                    .startActivities();
            // Zero enter and exit animations make the restart look like an in-place refresh.
            getActivity().overridePendingTransition(0, 0);
            return true;
        });

        bindTunnel();
    }

    private void bindTunnel() {
        Preference apiUrlPreference = findPreference("debug_api_url");
        // Both summaries are literal strings set once in onCreate.
        apiUrlPreference.setSummary("https://www.carshare.example/api/v1/");
        Preference webUrlPreference = findPreference("debug_web_url");
        webUrlPreference.setSummary("https://m.carshare.example");
    }
}
