package obtator.jauthentication;

/**
 * Get and set access to a single WriterFactory.
 */
public interface TokenHolder2
{
    WriterFactory getToken();

    void setToken(WriterFactory dcSocketAdapter);

}
