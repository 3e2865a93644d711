/*
 * Shows a settings screen inside a bottom sheet dialog. onCreateDialog supplies the width-limited
 * sheet, onCreateView inflates a container layout, and onActivityCreated places SettingsFragment
 * into it. SettingsFragment loads preferences from XML and fills in titles, summaries and stored
 * checked states. When it is destroyed, it turns the state of one toggle into the ad consent
 * status recorded with ConsentInformation.
 */
package com.media.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentDialogFragment extends AppCompatDialogFragment {

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The XML should define every key used below; the helpers skip missing ones, but the
            // toggle read in onDestroy must exist.
            addPreferencesFromResource(R.xml.programmingolivervoc);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Titles and summaries are set in code once the view exists, and each toggle gets its
            // stored value, defaulting to false.
            setupPreference(R.string.SundaWildlifenewscoukIndianizedChildren,
                    Strings.resolve(getContext(), R.string.IslandTraceLowValleysConservation),
                    Strings.resolve(getContext(), R.string.KrisThreeBallet),
                    false);

            setupPreference(R.string.BandungWaveMaluku,
                    Strings.resolve(getContext(), R.string.ScriptElephantsRomanRulers),
                    Strings.resolve(getContext(), R.string.SugarMuslimsMainlyBaliResponded),
                    false);

            setupPreference(R.string.FourWritDistrictMillsStrait,
                    Strings.resolve(getContext(), R.string.PoemBackPostAveraging),
                    Strings.resolve(getContext(), R.string.HistorySalatigaForeignHindubuddhistPurnalingam),
                    false);
            setupPreference(R.string.PangrangoBirdDemographyedit,
                    Strings.resolve(getContext(), R.string.ShintaDroppedRockyUseFell),
                    Strings.resolve(getContext(), R.string.DeficiencyBetterWhoOxford),
                    false);

            // These entries receive only a title.
            setPreferenceTitle(R.string.PrincipalityIssuesPutInclude, Strings.resolve(getContext(), R.string.FlatterKingdomsMasjidMacmillan));
            setPreferenceTitle(R.string.SouthernColonialismStayed, Strings.resolve(getContext(), R.string.HisBugisSlow));
            setPreferenceTitle(R.string.AgoRiauBringing, Strings.resolve(getContext(), R.string.SiteRichIsbnx));
        }

        @Override
        public void onDestroy() {
            // This preference must exist and be a TwoStatePreference; its checked state decides
            // the consent status recorded when the screen closes.
            TwoStatePreference personalAds = (TwoStatePreference) findPreference(getString(R.string.PangrangoBirdDemographyedit));
            // Checked maps to PERSONALIZED and unchecked to NON_PERSONALIZED, so every close
            // writes one of the two.
            if (personalAds.isChecked()) {
                ConsentInformation.getInstance(getContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
            } else {
                ConsentInformation.getInstance(getContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            }
            super.onDestroy();
        }

        /**
         * Finds the preference by getString of keyResId and reads the stored boolean under
         * Strings.resolve of the same id; a missing preference is ignored.
         */
        private void setupPreference(int keyResId, String title, String summary, boolean defaultValue) {
            Preference preference = findPreference(getString(keyResId));
            if (preference != null) {
                preference.setTitle(title);
                preference.setSummary(summary);
                // Only toggles get a checked state; other preference types keep just the title and
                // summary.
                if (preference instanceof TwoStatePreference) {
                    ((TwoStatePreference) preference).setChecked(
                            PreferenceManager.getDefaultSharedPreferences(getContext())
                                    .getBoolean(Strings.resolve(getContext(), keyResId), defaultValue)
                    );
                }
            }
        }

        private void setPreferenceTitle(int keyResId, String title) {
            Preference preference = findPreference(getString(keyResId));
            if (preference != null) {
                preference.setTitle(title);
            }
        }
    }

    static class WideBottomSheetDialog extends BottomSheetDialog {
        public WideBottomSheetDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A non-positive dimension means no width limit. For example, 0 gives MATCH_PARENT,
            // while 600 gives a sheet 600 pixels wide at full height.
            int maxWidth = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_sheet_width);
            int width = maxWidth <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : maxWidth;
            getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.interpretationmapsaimedpertama, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On re-creation the child fragment manager restores the existing SettingsFragment, so
        // adding another here would stack a duplicate.
        if (savedInstanceState == null) {
            // The dialog's arguments are passed on to the settings fragment.
            Fragment settingsFragment = Fragment.instantiate(getActivity(), SettingsFragment.class.getName(), getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.macmillanlargercapita, settingsFragment).commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme supplies this fragment's dialog theme.
        return new WideBottomSheetDialog(getActivity(), getTheme());
    }
}
