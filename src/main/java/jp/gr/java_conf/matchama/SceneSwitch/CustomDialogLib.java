/*
 * Shows one of four custom preference dialogs from a PreferenceFragmentCompat. Every method
 * follows the same pattern: the requested key is compared, ignoring case, with each entry of the
 * allowed list. On a match, if no fragment with that entry's tag is already in the activity's
 * fragment manager, the method builds the dialog for the matching Preference subclass, targets it
 * at the calling fragment and shows it under that tag. Each method returns whether a dialog was
 * shown; they differ only in the Preference type checked and the dialog created.
 */
package jp.gr.java_conf.matchama.SceneSwitch;

import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public class CustomDialogLib
{
    /**
     * With diaplayPreference "Icon_Key" and the list {"a", "icon_key"}, the second entry matches,
     * so the dialog is shown under tag "icon_key" while it is built from preference.getKey().
     */
    public static boolean DisplayImageListDialogFragment(PreferenceFragmentCompat  fragment,
                                                          Preference    preference,
                                                          String        diaplayPreference,
                                                          String[]      checkTargetPreference)
    {
        boolean ret_isDisplay = false;

        DialogFragment dialogFragment = null;

        // A null key returns false before the list is read; the list itself must be non-null,
        // since its length is read next.
        if (diaplayPreference == null) return ret_isDisplay;

        int checkLoopLength = checkTargetPreference.length;
        for (int loop = 0; loop < checkLoopLength; loop++)
        {
            String prefKeyName = checkTargetPreference[loop];

            if (diaplayPreference.equalsIgnoreCase(prefKeyName))
            {
                // Checking the tag first keeps a second copy of the dialog from being shown while
                // one with that tag is already in the fragment manager.
                try
                {
                    // ダイアログUI表示
                    if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag(prefKeyName) == null)
                    {
                        // A Preference of any other type leaves dialogFragment null, so nothing is
                        // shown and the result stays false.
                        if (preference instanceof ImageListDialogPreference)
                        {
                            dialogFragment = ImageListDialogFragment.newInstance(preference.getKey());
                        }

                        if (dialogFragment != null)
                        {
                            // The preference fragment becomes the dialog's target with request
                            // code 0, retrievable through getTargetFragment.
                            dialogFragment.setTargetFragment(fragment, 0);
                            // The tag passed here is what the lookup above finds on a later call.
                            dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), prefKeyName);

                            ret_isDisplay = true;
                        }
                    }
                }
                catch(Exception e)
                {
                    // Any exception, including a null activity, is printed and swallowed; the
                    // result keeps whatever value it had.
                    e.printStackTrace();
                }
            }
        }

        // True only when show returned normally for some matching entry.
        return ret_isDisplay;
    }

    /**
     * Same pattern as DisplayImageListDialogFragment, for SeekBarDialogPreference and
     * SeekBarDialogFragment.
     */
    public static boolean DisplaySeekBarDialogFragment(PreferenceFragmentCompat fragment,
                                                       Preference preference,
                                                       String diaplayPreference,
                                                       String[] checkTargetPreference)
    {
        boolean ret_isDisplay = false;

        DialogFragment dialogFragment = null;

        if (diaplayPreference == null) return ret_isDisplay;

        int checkLoopLength = checkTargetPreference.length;
        for (int loop = 0; loop < checkLoopLength; loop++)
        {
            String prefKeyName = checkTargetPreference[loop];

            if (diaplayPreference.equalsIgnoreCase(prefKeyName))
            {
                try
                {
                    // ダイアログUI表示
                    if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag(prefKeyName) == null)
                    {
                        if (preference instanceof SeekBarDialogPreference)
                        {
                            // The dialog is built from the preference's own key, while the show
                            // tag is the list entry; the two may differ in case.
                            dialogFragment = SeekBarDialogFragment.newInstance(preference.getKey());
                        }

                        if (dialogFragment != null)
                        {
                            dialogFragment.setTargetFragment(fragment, 0);
                            dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), prefKeyName);

                            ret_isDisplay = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return ret_isDisplay;
    }

    /**
     * Same pattern as DisplayImageListDialogFragment, for StepSeekBarDialogPreference and
     * StepSeekBarDialogFragment.
     */
    public static boolean DisplayStepSeekBarDialogFragment(PreferenceFragmentCompat fragment,
                                                           Preference preference,
                                                           String diaplayPreference,
                                                           String[] checkTargetPreference)
    {
        boolean ret_isDisplay = false;

        DialogFragment dialogFragment = null;

        if (diaplayPreference == null) return ret_isDisplay;

        int checkLoopLength = checkTargetPreference.length;
        for (int loop = 0; loop < checkLoopLength; loop++)
        {
            String prefKeyName = checkTargetPreference[loop];

            if (diaplayPreference.equalsIgnoreCase(prefKeyName))
            {
                try
                {
                    // ダイアログUI表示
                    if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag(prefKeyName) == null)
                    {
                        if (preference instanceof StepSeekBarDialogPreference)
                        {
                            // As in the other methods, newInstance receives preference.getKey(),
                            // not diaplayPreference.
                            dialogFragment = StepSeekBarDialogFragment.newInstance(preference.getKey());
                        }

                        if (dialogFragment != null)
                        {
                            dialogFragment.setTargetFragment(fragment, 0);
                            dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), prefKeyName);

                            ret_isDisplay = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return ret_isDisplay;
    }

    /**
     * Same pattern as DisplayImageListDialogFragment, for RingtoneDialogPreference and
     * RingtoneDialogFragment.
     */
    public static boolean DisplayRingtoneDialogFragment(PreferenceFragmentCompat fragment,
                                                        Preference preference,
                                                        String diaplayPreference,
                                                        String[] checkTargetPreference)
    {
        boolean ret_isDisplay = false;

        DialogFragment dialogFragment = null;

        if (diaplayPreference == null) return ret_isDisplay;

        int checkLoopLength = checkTargetPreference.length;
        for (int loop = 0; loop < checkLoopLength; loop++)
        {
            String prefKeyName = checkTargetPreference[loop];

            if (diaplayPreference.equalsIgnoreCase(prefKeyName))
            {
                try
                {
                    // ダイアログUI表示
                    if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag(prefKeyName) == null)
                    {
                        if (preference instanceof RingtoneDialogPreference)
                        {
                            // Only a RingtoneDialogPreference produces a dialog here; other types
                            // return false.
                            dialogFragment = RingtoneDialogFragment.newInstance(preference.getKey());
                        }

                        if (dialogFragment != null)
                        {
                            dialogFragment.setTargetFragment(fragment, 0);
                            dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), prefKeyName);

                            ret_isDisplay = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return ret_isDisplay;
    }
}
