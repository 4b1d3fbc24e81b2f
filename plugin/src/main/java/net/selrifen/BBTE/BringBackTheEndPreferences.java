/*
 * Config paths under the bringbacktheend section, read and written by the plugin's load, verify
 * and save methods; interval is stored there in seconds.
 */
package net.selrifen.BBTE;

public class BringBackTheEndPreferences 
{
    public static final String AUTORESET                    = "bringbacktheend.autoReset";
    public static final String INTERVAL                     = "bringbacktheend.interval";
    public static final String DRAGONAMOUNT                 = "bringbacktheend.dragonAmount";
    public static final String RESETAFTERALLPLAYERSLEAVE    = "bringbacktheend.resetAfterAllPlayersLeave";
    public static final String RESETQUEUE                   = "bringbacktheend.resetQueue";
}
