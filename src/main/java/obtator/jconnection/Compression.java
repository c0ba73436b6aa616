/*
 * Only a holder for EncryptionAction; the private constructor prevents instances.
 */
package obtator.jconnection;

/**
 * Settings of the connection's data protection.
 */
final class Compression
{
   /**
    * Whether to encrypt, and if so, whether to do it over SSL or without it.
    */
   enum EncryptionAction
   {
      NO_ENCRYPTION, ENCRYPTION_NO_SSL, ENCRYPTION_USE_SSL;
   }

   private Compression()
   {
   }
}
