/*
 * Holds a fixed table of device rows, each made of seven strings: a short model prefix, a brand
 * name, three number-like values, a preference key name and a longer model code.
 */
package app.camera;

public abstract class DeviceTable {

    /**
     * The numbers are kept as text, such as "-1" and "1.2" in the motog8 row, so a reader must
     * parse them.
     */
    public static final String[][] devices = {

            new String[]{"SMJ5", "Samsumg", "11", "3", "1", "xcontrol_pref_camera_1_in_use", "SMJ510MN"},
            new String[]{"SMJ5", "Samsumg", "11", "3", "1", "xcontrol_pref_camera_1_in_use", "SMJ500M"},
            new String[]{"SMJ8", "Samsumg", "9", "0", "1", "xcontrol_pref_camera_1_in_use", "SMJ810M"},

            new String[]{"SMA10", "Samsumg", "18", "20", "1", "xcontrol_pref_camera_2_in_use", "SMA105M"},
            new String[]{"motog8", "Motorola", "-1", "-1", "1.2", "xcontrol_pref_camera_2_in_use", "motog8powerlite"},
            new String[]{"lmx4", "Motorola", "3", "2", "1", "xcontrol_pref_camera_2_in_use", "lmx410f"},
            new String[]{"motog9", "Motorola", "30", "15", "1", "xcontrol_pref_camera_2_in_use", "motog9power"},
    };
}
