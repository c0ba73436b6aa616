/*
 * Wraps an AuthToken so that toString shows its display name after a leading space.
 */
package obtator.jauthentication;

class TokenHolder {
   final AuthToken token;

   TokenHolder(AuthToken token) {
      this.token = token;
   }

   @Override
   public String toString() {
      return " " + this.token.getDisplayName();
   }
}
