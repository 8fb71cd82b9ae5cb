// Stand-in for the billing platform: its settings, read from a system property or else the environment.
package org.cyberix.commons.utils;

public class ParamBeanFactory {

    /**
     * The system property key, else the environment variable of that key in upper case with dots as underscores, else the
     * default.
     */
    public static String getProperty(String key, String defaultValue) {
        String value = System.getProperty(key, System.getenv(key.toUpperCase().replace('.', '_')));
        return value != null ? value : defaultValue;
    }

    /**
     * The folder under which the jobs write their files, setting cyberix.chroot.dir.
     */
    public String getChrootDir() {
        return getProperty("cyberix.chroot.dir", System.getProperty("java.io.tmpdir") + "/cyberix");
    }
}
