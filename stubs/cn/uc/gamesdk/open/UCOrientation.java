/* Stand-in for the UC game SDK (see UCGameSdk): the orientation of its screens. */
package cn.uc.gamesdk.open;

public enum UCOrientation
{
    LANDSCAPE
}
