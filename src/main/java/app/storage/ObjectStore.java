/*
 * Stores Java objects as serialized files under the directory from StoragePaths.baseDirectory(),
 * one file per name, and reads them back or deletes them. Each of saveObject, loadObject and
 * deleteObject builds the same kind of path (base directory, separator, name, a fixed decoded
 * suffix), rejects blank names, and rejects any path whose canonical form leaves the base
 * directory, using isWithinBase. Failures are reported by return value (false or null) and by a
 * message in the per-instance lastError field. The static guard counters are shared by every
 * instance and are reseeded by a parity check.
 */
package app.storage;

import android.content.Context;

import com.konylabs.android.KonyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectStore
{
   /**
    * With the initial values, (30 + 1) * 30 % 2 = 930 % 2 = 0, which matches guardTarget, so the
    * checks leave the counters alone until something reseeds them.
    */
   public static int guardState = 30;

   public static int guardTarget = 0;

   public static int guardStep = 1;

   public static int guardModulus = 2;

   public Context context;

   public static final String tagPrefix;

   public static final String tagSuffix;

   /**
    * Holds the message of the most recent failure on this instance; loadObject clears it on entry,
    * while saveObject and deleteObject leave an earlier value in place when they succeed.
    */
   public String lastError;

   public ObjectStore(Context context)
   {
      this.context = context;
   }

   /**
    * After a reseed, guardState and guardTarget are both 90, and (91 * 90) % 2 = 0 no longer
    * equals 90, so every later parity check reseeds again.
    */
   public static int guardSeed()
   {
      return 90;
   }

   private static boolean isWithinBase(File file)
   {
      try
      {
         // The trailing separator is re-added below because getCanonicalPath drops it; without it
         // a sibling such as base2 would pass a prefix test against base.
         String base = new File(StoragePaths.baseDirectory() + File.separator).getCanonicalPath();
         if (!base.endsWith(File.separator))
         {
            base = base + File.separator;
         }
         // Comparing canonical paths resolves ".." segments and symbolic links, so a name like
         // "../x" that resolves outside the base directory returns false.
         return file.getCanonicalPath().startsWith(base);
      }
      catch (IOException e)
      {
         // A path that cannot be canonicalized is treated as outside the base, so callers refuse
         // it.
         return false;
      }
   }

   public boolean saveObject(String name, Object object)
   {
      if ((guardState + guardStep) * guardState % guardModulus != guardTarget)
      {
         guardState = guardSeed();
         guardTarget = guardSeed();
      }
      // A null name, or one made only of whitespace, is refused before any path is built.
      if ((name == null) || (name.trim().length() < 1))
      {
         this.lastError = StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableC.key() ^ 0x1311a3bc), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97de), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97bf));
         return false;
      }
      // A null object also fails this instanceof test, so null can never be saved.
      if (!(object instanceof Serializable))
      {
         this.lastError = StringDecoder.decodePair("", (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97ae), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d98));
        return false;
      }
      try
      {
         String path = StoragePaths.baseDirectory() + File.separator + name + StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd9794), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d1e), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97b9));
         if (!isWithinBase(new File(path)))
         {
            this.lastError = StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableC.key() ^ 0x1311a3bc), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97de), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97bf));
            return false;
         }
         // Closing the ObjectOutputStream in try-with-resources also closes the FileOutputStream;
         // flush runs first so the buffered object bytes reach the file.
         try (FileOutputStream fos = new FileOutputStream(path);
            ObjectOutputStream oos = new ObjectOutputStream(fos))
         {
            oos.writeObject(object);
            oos.flush();
         }
         return true;
      }
      catch (FileNotFoundException fne)
      {
         // The switch expression is (3 + 9) % 2 + 1 = 1, so case 1 clears bLoop and the loop body
         // runs exactly once.
         boolean bLoop = true;
         while (bLoop)
         {
            switch ((3 + 3 * 3) % 2 + 1)
            {
            default:
               bLoop = true;
               break;
            case 0:
               bLoop = true;
               break;
            case 1:
               bLoop = false;
               break;
            }
         }
         KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d21), (char)(ObjectStoreKeyTableC.key() ^ 0x1311a370), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d97)), fne.getMessage() + "");
        this.lastError = StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableD.key() ^ 0x5d60c6cf), (char)(ObjectStoreKeyTableC.key() ^ 0x1311a361), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d93));
        return false;
      }
      catch (IOException ioe)
      {
         KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableC.key() ^ 0x1311a3ef), (char)(ObjectStoreKeyTableC.key() ^ 0x1311a354), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97b8)), ioe.getMessage() + "");
         this.lastError = StringDecoder.decodePair("", (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97dd), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d90));
        return false;
      }
   }

   public Object loadObject(String name)
   {
      // Cleared first so that a null result with a null lastError means only that no file existed
      // for the name.
      this.lastError = null;
      KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97a7), (char)(ObjectStoreKeyTableC.key() ^ 0x1311a306), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97bc)), StringDecoder.decodePair("", (char)(ObjectStoreKeyTableD.key() ^ 0x5d60c687), (char)(ObjectStoreKeyTableD.key() ^ 0x5d60c6eb)) + name);
      if ((name == null) || (name.trim().length() < 1))
      {
         this.lastError = StringDecoder.decodePair("", (char)(ObjectStoreKeyTableC.key() ^ 0x1311a3e6), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d92));
        return null;
      }
      String path = StoragePaths.baseDirectory() + File.separator + name + StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableC.key() ^ 0x1311a3de), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd973b), (char)(ObjectStoreKeyTableD.key() ^ 0x5d60c6e6));
      File file = new File(path);
      if (!isWithinBase(file))
      {
         this.lastError = StringDecoder.decodePair("", (char)(ObjectStoreKeyTableC.key() ^ 0x1311a3e6), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d92));
         return null;
      }
      // When the file is missing, the method logs and returns null without setting lastError.
      if (file.exists())
      {
         try (FileInputStream fis = new FileInputStream(path);
            ClassResolvingObjectInputStream ois = new ClassResolvingObjectInputStream(fis))
         {
            // For files written by saveObject the result is never null, because saveObject refuses
            // null objects.
            return ois.readObject();
         }
         catch (FileNotFoundException fne)
         {
            KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decodePair("", (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd9716), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d97)), StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableD.key() ^ 0x5d60c64d), (char)(ObjectStoreKeyTableD.key() ^ 0x5d60c6a5), (char)(ObjectStoreKeyTableC.key() ^ 0x1311a353)) + fne);
            this.lastError = fne.toString();
        }
         catch (IOException ioe)
         {
            if ((guardState + guardStep) * guardState % guardModulus != guardTarget)
            {
               guardState = guardSeed();
               // This branch sets guardTarget to 37 rather than to the seed value.
               guardTarget = 37;
            }
            KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableD.key() ^ 0x5d60c6a6), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd9787), (char)(ObjectStoreKeyTableC.key() ^ 0x1311a356)), StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableC.key() ^ 0x1311a35f), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd972c), (char)(ObjectStoreKeyTableD.key() ^ 0x5d60c6e2)) + ioe);
            this.lastError = ioe.toString();
         }
         catch (ClassNotFoundException cnfe)
         {
            KonyApplication.getKonyLoggerInstance().log(3, StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableC.key() ^ 0x1311a302), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d03), (char)(ObjectStoreKeyTableC.key() ^ 0x1311a352)), StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d20), (char)(ObjectStoreKeyTableC.key() ^ 0x1311a351), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d92)) + cnfe);
            this.lastError = cnfe.toString();
        }
      }
      else
      {
         KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodePair("", (char)(ObjectStoreKeyTableC.key() ^ 0x1311a388), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97bd)), StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97d1), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd9785), (char)(ObjectStoreKeyTableD.key() ^ 0x5d60c6e5)) + name);
      }
      // Every failure path, and the missing-file case, falls through to this null.
      return null;
   }

   public boolean deleteObject(String name)
   {
      KonyApplication.getKonyLoggerInstance().log(0, StringDecoder.decodePair("", (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d86), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97b6)), StringDecoder.decodePair("", (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71dab), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97ba)) + name);
      if ((name == null) || (name.trim().length() < 1))
      {
         this.lastError = StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableC.key() ^ 0x1311a300), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d53), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d92));
        return false;
      }
      // guardState times guardState + 1 is a product of two consecutive ints and so always even,
      // even after overflow, which keeps this at 0 and selects case 0.
      switch (guardState * (guardState + guardStep) % guardModulus)
      {
      case 0:
         break;
      default:
         {
            guardState = guardSeed();
            guardTarget = 47;
            break;
         }
      }
      String path = StoragePaths.baseDirectory() + File.separator + name + StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd9719), (char)(ObjectStoreKeyTableD.key() ^ 0x5d60c64c), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97b8));
      File file = new File(path);
      if (!isWithinBase(file))
      {
         this.lastError = StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableC.key() ^ 0x1311a300), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d53), (char)(ObjectStoreKeyTableB.key() ^ 0x4ef71d92));
         return false;
      }
      // Deleting a name with no file returns false without setting lastError; otherwise the result
      // of File.delete is returned as is.
      if (file.exists())
      {
         return file.delete();
      }
      return false;
   }

   /**
    * Runs once when the class is loaded, before any instance method can use the static fields, and
    * is where the two final tag strings get their only assignment.
    */
   static 
   {
      // Guard counters are reseeded when the parity check does not match
      if ((guardState + guardStep) * guardState % guardModulus != guardTarget)
      {
         guardState = guardSeed();
         guardTarget = guardSeed();
      }
      tagPrefix = StringDecoder.decodePair("", (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd976a), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97bb));
      tagSuffix = StringDecoder.decodeTriple("", (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97a3), (char)(ObjectStoreKeyTableC.key() ^ 0x1311a35e), (char)(ObjectStoreKeyTableA2.key() ^ 0x8ddd97bf));
   }
}
