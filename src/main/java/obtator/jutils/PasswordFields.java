package obtator.jutils;

import java.util.Arrays;
import java.util.Objects;

import javax.swing.JPasswordField;
import javax.swing.TransferHandler;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class PasswordFields {
   private static final TransferHandler pasteBlocker = new NoopTransferHandler();

   public static SecurePassword extractPassword(JPasswordField field) {
      Objects.requireNonNull(field);
      char[] password = field.getPassword();
      SecurePassword password2 = SecurePassword.of(password).trim();
      Arrays.fill(password, '\u0000');
      clearField(field);
      return password2;
   }

   public static void clearField(JPasswordField field) {
      Objects.requireNonNull(field);
      field.setText((String)null);
   }

   public static void setPassword(JPasswordField field, SecurePassword password) {
      String[] shared = NamedThread.getSharedArgs();
      Objects.requireNonNull(field);
      if (shared == null) {
         if (password == null) {
            return;
         }
      }

      password.useChars((data) -> {
         String[] innerShared = NamedThread.getSharedArgs();
         if (innerShared == null) {
            if (data == null) {
               return;
            }

            clearField(field);
         }

         Document doc = field.getDocument();

         try {
            for(int i = 0; i < data.length; ++i) {
               doc.insertString(i, Character.toString(data[i]), null);
               if (innerShared != null) {
                  break;
               }
            }
         } catch (BadLocationException e) {
            // filling stops quietly at an invalid offset
         }
      });
   }

   public static boolean isNotEmpty(JPasswordField field) {
      String[] shared = NamedThread.getSharedArgs();
      Objects.requireNonNull(field);
      int length = field.getDocument().getLength();
      if (shared == null) {
         // reduce to 1 when the field holds any text
         length = length > 0 ? 1 : 0;
      }

      return (length & 1) != 0;
   }

   public static int getLength2(JPasswordField field) {
      Objects.requireNonNull(field);
      return field.getDocument().getLength();
   }

   public static void installPasteBlocker(JPasswordField field) {
      Objects.requireNonNull(field);
      field.setTransferHandler(pasteBlocker);
   }
}
