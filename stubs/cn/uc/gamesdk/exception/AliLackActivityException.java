/* Stand-in for the UC game SDK (see UCGameSdk): thrown when a call is given no activity. */
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception
{
}
