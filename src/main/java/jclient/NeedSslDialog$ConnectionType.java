package jclient;

/**
 * Connection kinds: FIX or API.
 */
public enum NeedSslDialog$ConnectionType
{
    FIX, API
}
