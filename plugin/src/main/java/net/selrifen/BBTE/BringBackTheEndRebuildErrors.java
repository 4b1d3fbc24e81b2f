/*
 * Outcomes of resetTheEndForWorld, one for each check that can stop a reset.
 */
package net.selrifen.BBTE;

public enum BringBackTheEndRebuildErrors
{
    OK                      ,
    NOT_END_WORLD           ,
    HAS_PLAYERS             ,
    HAS_DRAGON              ,
    REGENERATE_FAIL         ,
    BUSY                      
}
