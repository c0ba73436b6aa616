/*
 * Keeps a process-wide registry of open output files keyed by caller-chosen objects, so that
 * repeated opens under the same key reuse one stream or writer instead of reopening the file. Each
 * key maps to a holder with a context object, the open stream or writer, and the file name it was
 * opened for. getOrCreateHandle is the first step of every open, and it closes the old stream when
 * a key is asked for a different file. Output streams may be wrapped in an encrypting stream
 * according to the login settings, while writers always append. Streams are closed through release
 * or closeStream, and the constructor registers a shutdown hook with the runtime.
 */
package obtator.jutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obtator.iserver.ServerState;
import obtator.jclient.login.LoginPaths;
import obtator.jclient.login.LoginSession;
import obtator.jsetting.LogonSettings;
import obtator.jutils.ibgzenc.EncryptingOutputStream;

/**
 * Singleton whose only instance is built eagerly at class initialization, so the shutdown hook is
 * registered once.
 */
public class FileAccessor {
   static final Logger LOGGER;
   private static final FileAccessor INSTANCE = new FileAccessor();
   /**
    * Entries are added by getOrCreateHandle and never removed here; closing only clears the
    * holder's stream slot.
    */
   final Map<Object, ValueHolder> ioObjects;
   private final String lineSeparator;
   private final NamedThread shutdownThread;

   public static FileAccessor getInstance() {
      return INSTANCE;
   }

   private ValueHolder findHandle(Object handle) {
      return (ValueHolder)this.ioObjects.get(handle);
   }

   /**
    * Returns true when a held stream or writer was closed, or when closing it threw, and false
    * when nothing was held or the held object was of another type. In every case the finally block
    * empties the slot, so the next open creates a fresh stream.
    */
   public boolean closeStream(Object fileHandle) {
      String[] sharedArgs = NamedThread.getSharedArgs();
      ValueHolder ioObjectHolder = this.findHandle(fileHandle);
      Object ioObjectObj = ioObjectHolder;
      if (sharedArgs == null && ioObjectHolder != null) {
         ioObjectObj = ioObjectHolder.getSecond();
      }

      if (sharedArgs != null || ioObjectObj != null) {
         try {
            boolean isOutputStream = ioObjectObj instanceof OutputStream;
            if (sharedArgs == null && isOutputStream) {
               ((OutputStream)ioObjectHolder.getSecond()).close();
               return true;
            }

            if (sharedArgs == null) {
               isOutputStream = ioObjectHolder.getSecond() instanceof Writer;
               if (isOutputStream) {
                  ((Writer)ioObjectHolder.getSecond()).close();
                  return true;
               }

               LOGGER.warn("Error", WarningFactory.createWarning("Unexpected ioObject type:" + ioObjectHolder.getSecond().getClass()));
               isOutputStream = false;
            }

            return isOutputStream;
         } catch (Exception e) {
            // a failed close still counts as handled; the handle is released below
            LOGGER.error(e.getMessage(), e);
            return true;
         } finally {
            ioObjectHolder.setSecond((Object)null);
         }
      }

      return false;
   }

   public String getLineSeparator() {
      return this.lineSeparator;
   }

   private FileAccessor() {
      this.ioObjects = new Hashtable<>(10);
      this.lineSeparator = System.getProperty("line.separator");
      this.shutdownThread = new NamedThread(new ShutdownAction(this), "FileAccessor-Shutdown");
      Runtime.getRuntime().addShutdownHook(this.shutdownThread);
   }

   /**
    * Makes sure a holder exists for the key and replaces its context only when a non-null one is
    * passed. It then compares the requested file name with the one recorded at the last open.
    */
   private ValueHolder getOrCreateHandle(Object key, String label, Object handle) {
      String[] sharedArgs = NamedThread.getSharedArgs();
      ValueHolder ioObjectHolder = this.findHandle(key);
      Object handleObj = ioObjectHolder;
      if (sharedArgs == null) {
         if (handleObj == null) {
            ioObjectHolder = new ValueHolder();
            this.ioObjects.put(key, ioObjectHolder);
         }

         handleObj = handle;
      }

      if (handleObj != null) {
         ioObjectHolder.setFirst(handle);
      }

      String currentLabel = ioObjectHolder.getLabel();
      // A holder that has never been opened has no label, so there is nothing to compare against.
      if (sharedArgs == null && currentLabel == null) {
         return ioObjectHolder;
      }

      // a different file name for the same key closes the previously opened stream
      boolean sameLabel = currentLabel.equals(label);
      if (sharedArgs == null && !sameLabel) {
         // For example, if key K is open on a.log and is then asked for b.log, the a.log stream is
         // closed here and the caller opens b.log in the emptied slot.
         this.closeStream(key);
      }

      return ioObjectHolder;
   }

   /**
    * The holder stays in the map after release; only its stream is closed and cleared.
    */
   public void release(Object key) {
      String[] sharedArgs = NamedThread.getSharedArgs();
      boolean hasKey = this.ioObjects.containsKey(key);
      if (sharedArgs == null) {
         if (!hasKey) {
            LOGGER.info("No IO Object with key:{}", key);
         }

         this.closeStream(key);
      }
   }

   public OutputStream openOutputStream(Object key, String fileName) throws IOException {
      return this.openStream(key, fileName, (Object)null, false);
   }

   /**
    * Append mode never encrypts, because shouldEncrypt is read from the settings only when append
    * is false.
    */
   public OutputStream openAppendStream(Object key, String fileName) throws IOException {
      return this.openStream(key, fileName, (Object)null, true);
   }

   /**
    * Returns the stream already held for the key unchanged, ignoring append, or else opens a new
    * one. The key must not hold a writer, since the stored object is cast to OutputStream.
    */
   public OutputStream openStream(Object key, String fileName, Object context, boolean append) throws IOException {
      ValueHolder ioObjectHolder = this.getOrCreateHandle(key, fileName, context);
      String[] sharedArgs = NamedThread.getSharedArgs();
      OutputStream os = (OutputStream)ioObjectHolder.getSecond();
      if (sharedArgs != null) {
         return os;
      }

      if (os == null) {
         // Encryption is considered only while the server state is not active.
         if (!ServerState.getInstance().isActive()) {
            LoginSession session = LogonSettings.getSettings();
            boolean shouldEncrypt = false;
            if (!append) {
               shouldEncrypt = session.isEncryptionEnabled();
            }

            if (shouldEncrypt) {
               // encrypted files are written into the user's directory under their bare file name
               Path rootPath = Paths.get(LoginPaths.getUserDirectory(session.getUser().getLoginName()));
               // For example, "/tmp/out/report.csv" becomes report.csv under the user directory,
               // so the caller's directories are dropped.
               Path p = Paths.get(fileName).getFileName();
               Path fullPath = rootPath.resolve(p);
               os = new FileOutputStream(fullPath.toFile());
               os = new EncryptingOutputStream((OutputStream)os, session.getEncryptionKey(), session.getEncryptionIv());
            }
         }

         if (os == null) {
            // Plain fallback when no encrypted stream was made, honouring the append flag.
            os = new FileOutputStream(fileName, append);
         }

         ioObjectHolder.setSecond(os);
      }

      // The recorded name lets a later open of the same key under a different name be detected.
      ioObjectHolder.setLabel(fileName);
      return (OutputStream)os;
   }

   public PrintWriter openWriter(Object key, String fileName) throws IOException {
      return this.openWriterFor(key, fileName, (Object)null);
   }

   public PrintWriter openWriterFor(Object key, String fileName, Object context) throws IOException {
      return this.openAppendWriter(key, fileName, context, (AtomicBoolean)null);
   }

   /**
    * All three writer entry points end here, with a FileWriter in append mode, so existing file
    * content is kept.
    */
   public PrintWriter openAppendWriter(Object key, String fileName, Object context, AtomicBoolean out_alreadyExists) throws IOException {
      return this.openWriterWith(key, fileName, context, out_alreadyExists, (fName) -> {
         return new PrintWriter(new FileWriter(fName, true));
      });
   }

   /**
    * Because this goes through getOrCreateHandle, it creates a holder for an unknown key. When
    * fileName differs from the open one, it closes that stream first and then reports false.
    */
   public boolean isOpen(Object key, String fileName, Object context) {
      ValueHolder valueHolder = this.getOrCreateHandle(key, fileName, context);
      PrintWriter pw = (PrintWriter)valueHolder.getSecond();
      return pw != null;
   }

   /**
    * Reuses the writer held for the key or builds one with the given function. When
    * hasBeenAppended is given, it is set true if the file existed before creation.
    */
   public PrintWriter openWriterWith(Object key, String fileName, Object context, AtomicBoolean hasBeenAppended, ThrowingFunction<String, PrintWriter, IOException> printWriterCreationFunction) throws IOException {
      String[] sharedArgs = NamedThread.getSharedArgs();
      ValueHolder ioObjectHolder = this.getOrCreateHandle(key, fileName, context);
      PrintWriter pw = (PrintWriter)ioObjectHolder.getSecond();
      if (pw == null) {
         Object writerObj = hasBeenAppended;
         if (sharedArgs == null) {
            // Existence is checked before the function runs, because creating the writer may
            // create the file.
            if (hasBeenAppended != null && new File(fileName).exists()) {
               hasBeenAppended.set(true);
            }

            writerObj = printWriterCreationFunction.apply(fileName);
         }

         pw = (PrintWriter)writerObj;
         ioObjectHolder.setSecond(pw);
         if (sharedArgs == null) {
            ioObjectHolder.setLabel(fileName);
            return pw;
         }
      }

      // an already open writer always appends
      if (sharedArgs != null || hasBeenAppended != null) {
         hasBeenAppended.set(true);
      }

      ioObjectHolder.setLabel(fileName);
      return pw;
   }

   /**
    * Hands the live key map to Registry under a fixed label.
    */
   public void registerMonitor(MessageLogger logger) {
      Registry.register(this.ioObjects, "FileAccessor Map", logger);
   }

   static {
      // This runs after INSTANCE is created, in textual order, so the constructor must not log.
      LOGGER = LogManager.getLogger(FileAccessor.class);
   }
}
