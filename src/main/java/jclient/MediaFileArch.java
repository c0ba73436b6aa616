/*
 * Platform builds, each tied to one architecture string that forName matches against.
 */
package jclient;

public enum MediaFileArch {

   WINDOWS_X86("windows-x86"), WINDOWS_X64("windows-x64"), MAC_OS("macosx-x64"),
   MAC_OS_10_13("macosx-10.13-x64"), MAC_OS_ARM("macos-arm"),
   LINUX_X86("linux-x86"), LINUX_X64("linux-x64"), UNKNOWN("unknown");

   private final String m_name;

   MediaFileArch(String name)
   {
      m_name = name;
   }

   public String archName()
   {
      return m_name;
   }

   public boolean isMacOsArm()
   {
       return this.equals(MAC_OS_ARM);
   }

   /**
    * Exact, case-sensitive match on the string; null or unmatched input gives UNKNOWN, as does any
    * input while LauncherProperties is not active. For example "linux-x64" gives LINUX_X64.
    */
   public static MediaFileArch forName(String name)
   {
      MediaFileArch result = UNKNOWN;
      if (LauncherProperties.isActive()) {
         for (final MediaFileArch arch : MediaFileArch.values()) {
            if (arch.m_name.equals(name)) {
               result = arch;
               break;
            }
         }
      }
      return result;
   }

}
