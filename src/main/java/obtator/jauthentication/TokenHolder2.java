/*
 * Holds one WriterFactory, read through getToken and replaced through setToken.
 */
package obtator.jauthentication;

import obtator.trader.common.document.WriterFactory;

public interface TokenHolder2
{
    WriterFactory getToken();

    void setToken(WriterFactory dcSocketAdapter);

}
