package obtator.jconnection;

/**
 * Whether to encrypt, and if so, whether to do it over SSL or without it.
 */
enum Compression$EncryptionAction
{
   NO_ENCRYPTION, ENCRYPTION_NO_SSL, ENCRYPTION_USE_SSL;
}
