/*
 * Shows a settings screen that holds one preference, chosen by the FRAGMENT extra of the launching
 * intent. The activity sets SettingsFragment as its content, and the fragment reads the extra and
 * builds either a double-tap checkbox or a list of matching asset names. Each preference persists
 * under its key in the default SharedPreferences.
 */
package com.belrevik.roseslovebestlwp;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragmentActivity extends Activity
{
	public enum FragmentType
	{
		DOUBLETAP, SOUND, BACKGROUNDS, ANIMATIONS, EFFECTS
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment by itself, so adding it again
		// would stack a second copy.
		if(savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	// one preference for the type that the settings screen's button asked for, kept in the default SharedPreferences
	public static class SettingsFragment extends PreferenceFragment
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// The extra must be set, because a switch on a null enum value throws
			// NullPointerException.
			FragmentType type = (FragmentType) getActivity().getIntent().getSerializableExtra("FRAGMENT");
			PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
			Preference preference;
			switch(type)
			{
				case DOUBLETAP:
					preference = create(new CheckBoxPreference(getActivity()), "doubletap", R.string.settings_doubletap_button_text);
					break;
				case SOUND:
					preference = createList("sound", R.string.settings_sound_button_text, type);
					break;
				case BACKGROUNDS:
					preference = createList("background", R.string.settings_backgrounds_button_text, type);
					break;
				case ANIMATIONS:
					preference = createList("animation", R.string.settings_animations_button_text, type);
					break;
				default:
					preference = createList("effect", R.string.settings_effects_button_text, type);
					break;
			}
			screen.addPreference(preference);
			setPreferenceScreen(screen);
		}

		private Preference create(Preference preference, String key, int title)
		{
			preference.setKey(key);
			preference.setTitle(title);
			return preference;
		}

		private Preference createList(String key, int title, FragmentType type)
		{
			ListPreference preference = new ListPreference(getActivity());
			String[] choices = choices(type).toArray(new String[0]);
			preference.setEntries(choices);
			// Entries and values are the same strings, so the stored value is the asset name as
			// shown, such as ground_2.png.
			preference.setEntryValues(choices);
			return create(preference, key, title);
		}

		// the assets of the type, by the rules the settings screen shows its buttons by; for effects, the keys found
		private List<String> choices(FragmentType type)
		{
			List<String> choices = new ArrayList<String>();
			// If listing the asset root fails, the empty array stays and the list gets no entries.
			String[] assetsAll = new String[0];
			try
			{
				assetsAll = getActivity().getAssets().list("");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			for(String asset : assetsAll)
			{
				String name = AssetNames.resolve(asset);
				// && binds tighter than ||, so each type is tested only by its own rule. For
				// example, sprite_petal_tr_1.png passes for ANIMATIONS because it holds both
				// sprite_ and _tr_.
				if(type == FragmentType.SOUND && (name.contains("_sound") || name.contains("sound_"))
						|| type == FragmentType.BACKGROUNDS && name.startsWith("ground_")
						|| type == FragmentType.ANIMATIONS && name.contains("sprite_") && name.contains("_tr_"))
					choices.add(name);
			}
			if(type == FragmentType.EFFECTS)
				for(String effectName : SettingsActivity.effectKeys)
					for(String asset : assetsAll)
						if(AssetNames.resolve(asset).contains(effectName))
						{
							choices.add(effectName);
							// One matching asset is enough, and the break keeps a key from being
							// added twice; keys follow the order of effectKeys.
							break;
						}
			return choices;
		}
	}
}
