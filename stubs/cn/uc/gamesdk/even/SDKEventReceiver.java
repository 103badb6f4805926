/* Stand-in for the UC game SDK (see UCGameSdk): the base of the receivers whose @Subscribe methods it calls. */
package cn.uc.gamesdk.even;

public abstract class SDKEventReceiver
{
}
