/*
 * Wraps a UTF-8 byte array as a reusable string. Several methods edit it in place and return this
 * for chaining. makeImmutable sets a flag that the mutators check through checkImmutable, which
 * throws IllegalAccessError. Equality, hashing and ordering all work on the raw bytes. The string
 * is serialized either with a VarNum length prefix or zero-terminated through a static buffer
 * shared across calls, and helpers escape the bytes for SQL or JSON output.
 */
package de.cm.osm2po.primitives;

import de.cm.osm2po.misc.Utils;

import java.util.Arrays;

public class VarString implements Var<VarString>,  Comparable<VarString>
{
   /**
    * Scratch space for readZeroDelimeted. It grows by doubling and is kept for later calls.
    */
   private static byte[] buffer = new byte[1024] ;
   
   private byte[] bytes;
   
   private boolean immutable;
   
   public final static VarString EMPTY = (new VarString()).makeImmutable();
   /**
    * Holds the bytes of "null", which the SQL and JSON helpers return for missing input, or for
    * empty input when asked.
    */
   public final static VarString NULL = (new VarString("null")).makeImmutable();
   
   public VarString()
   {
      this.bytes = new byte[0];
   }
   
   /**
    * The copy gets its own array and starts out mutable, even if this one is immutable.
    */
   public VarString copy()
   {
      VarString copy = new VarString();
      copy.bytes = Arrays.copyOf(bytes, bytes.length);
      return copy;
   }
   
   public VarString(String s)
   {
      if (null == s)
         this.bytes = new byte[0];
      else
         this.bytes = s.getBytes(Utils.UTF8);
   }
   
   public final int length()
   {
      return bytes.length;
   }
   
   public final boolean isEmpty()
   {
      return 0 == bytes.length;
   }
   
   public final byte[] getUTF8Bytes()
   {
      // Immutable instances hand out a copy, so callers cannot change shared constants; mutable
      // ones expose their own array.
      if (immutable && null != bytes)
         return Arrays.copyOf(bytes, bytes.length);
      else
         return bytes;
   }
   
   
   public final VarString makeImmutable()
   {
      immutable = true;
      return this;
   }
   
   private static void checkImmutable(VarString vs)
   {
      if (null == vs)
         return;
      
      if (vs.immutable)
         throw new IllegalAccessError("Manipulation of immutable VarStrings not allowed");
   }
   
   public final VarString concat(VarString that)
   {
      checkImmutable(this);
      if (that != null)
      {
         int thisLen = bytes.length;
         int thatLen = that.bytes.length;
         bytes = Arrays.copyOf(bytes, thisLen + thatLen);
         System.arraycopy(that.bytes, 0, bytes, thisLen, thatLen);
      }
      return this;
   }
   
   /**
    * Always yields at least one part. "a,,b" gives "a", "", "b"; a trailing divider adds an empty
    * last part; an empty string gives one empty part. A byte is compared with the char, so only
    * dividers below 128 can match, and multi-byte UTF-8 sequences are never split.
    */
   public final VarString[] split(char divider)
   {
      int length = null == this.bytes ? 0 : this.bytes.length;
      VarString[] vsArr = new VarString[16];
      int x1 = 0;
      int x2 = 0;
      int nParts = 0;
      // Runs one step past the end, so the final part is flushed when x2 == length.
      while (x2 <= length)
      {
         if (length == x2 || this.bytes[x2] == divider)
         {
            int nBytes = x2 - x1;
            byte[] bytes = new byte[nBytes];
            System.arraycopy(this.bytes, x1, bytes, 0, nBytes);
            if (vsArr.length == nParts)
               vsArr = Arrays.copyOf(vsArr, nParts * 2);
            
            vsArr[nParts++] = (new VarString()).setBytes(bytes);
            x1 = x2 + 1;
         }
         x2++;
      }
      return Arrays.copyOf(vsArr, nParts);
   }
   
   
   /**
    * Strips only space bytes (32) from both ends, in place. For example, "  ab " gives a=2 and
    * b=3, so the result is "ab". An empty string returns before the immutability check.
    */
   public final VarString trim()
   {
      if (bytes == null || bytes.length <= 0)
         return this;
      
      checkImmutable(this);
      int n = bytes.length;
      int a = -1, b = -1;
      for (int i = 0; i < n; i++) { if (bytes[i] != 32) { a = i;break;}} 
      for (int i = n-1; i >= 0; i--) { if (bytes[i] != 32) { b = i;break;}}
      // Both stay -1 only when every byte is a space.
      if (a == -1 && b == -1)
         bytes = new byte[]{};
      else if (a > -1 || b > -1)
         bytes = Arrays.copyOfRange(bytes, a, b + 1);
      
      return this;
   }
   
   /**
    * Stores the given array without copying it, so later changes by the caller show through. A
    * null array becomes empty.
    */
   public final VarString setBytes(byte[] bytes)
   {
      checkImmutable(this);
      if (null == bytes)
         this.bytes = new byte[0];
      else
         this.bytes = bytes;
      
      return this;
   }
   
   /**
    * Returns a new mutable VarString and leaves this one unchanged.
    */
   public final VarString toLowerCase()
   {
      return new VarString(toString().toLowerCase());
   }
   
   /**
    * Wraps the bytes in single quotes and doubles each quote and each backslash; for example,
    * O'Neil becomes 'O''Neil'. A capacity of len*2+2 covers the case where every byte is escaped.
    */
   public static byte[] toUTF8QuotedSqlBytes(VarString vs, boolean nullIfEmpty)
   {
      if (null == vs || null == vs.bytes || (nullIfEmpty && 0 == vs.bytes.length))
         return Arrays.copyOf(NULL.bytes, NULL.bytes.length);
      
      byte[] qBytes = new byte[vs.bytes.length * 2 + 2];
      byte b;
      int n = 0;
      qBytes[n++] = 39;
      for (int i = 0; i < vs.bytes.length; i++)
      {
         b = vs.bytes[i];
         if (92 == b) 
            qBytes[n++] = 92;
         if (39 == b)
            qBytes[n++] = 39;
         
         qBytes[n++] = vs.bytes[i];
      }
      qBytes[n++] = 39;
      
      return Arrays.copyOf(qBytes, n);
   }
   
   /**
    * Puts a backslash before each double quote and each backslash; for example, a"b becomes "a\"b"
    * when quotes are added. All other bytes pass through unchanged.
    */
   public static byte[] toUTF8JsonBytes(VarString vs, boolean addQuotes, boolean nullIfEmpty)
   {
      if (null == vs || null == vs.bytes || (nullIfEmpty && 0 == vs.bytes.length))
         return Arrays.copyOf(NULL.bytes, NULL.bytes.length);
      
      byte[] qBytes = new byte[vs.bytes.length * 2 + (addQuotes ? 2 : 0)];
      int n = 0;
      if (addQuotes)
         qBytes[n++] = 34;
      
      byte b; 
      for (int i = 0; i < vs.bytes.length; i++)
      {
         b = vs.bytes[i];
         if (34 == b || 92 == b)
         {
            qBytes[n++] = 92;
         }
         qBytes[n++] = b;
      }
      if (addQuotes)
         qBytes[n++] = 34;
      
      return Arrays.copyOf(qBytes, n);
   }
   
   
   @Override
   public String toString()
   {
      if (null == bytes) 
         return "";
      else
         return new String(bytes, Utils.UTF8);
   }

   @Override
   public int hashCode()
   {
      return Arrays.hashCode(bytes);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (null == obj || ! (obj instanceof VarString))
         return false;
      else if (obj == this)
         return true;
      
      
      VarString that = (VarString) obj;
      return Arrays.equals(this.bytes, that.bytes);
   }

   @Override
   public VarString readFromStream(InStream inStream)
   {
      checkImmutable(this);
      // Same format as writeToStream: a VarNum length, then the raw bytes.
      int len = (int) VarNum.readUnsigned(inStream);
      bytes = new byte[len];
      for (int i = 0; i < len; i++)
         bytes[i] = inStream.readByte();
      return this;
   }

   @Override
   public void writeToStream(OutStream outStream)
   {
      int len = bytes.length;
      // Uses the int overload, so the length is written as unsigned.
      VarNum.writeUnsigned(len, outStream);
      for (int i = 0; i < len; i++)
         outStream.writeByte(bytes[i]);
   }
   
   /**
    * Reads bytes up to a zero byte, which is consumed but not stored. The method is synchronized
    * because all callers share the static buffer.
    */
   public static synchronized void readZeroDelimeted(VarString varString, InStream inStream)
   {
      checkImmutable(varString);
      byte b;
      int n = 0;
      do
      {
         b = inStream.readByte();
         if (0 != b)
         {
            if (buffer.length == n)
               buffer = Arrays.copyOf(buffer, buffer.length * 2);
            
            buffer[n++] = b;
         }
      }
      while (0 != b);
      varString.bytes = Arrays.copyOf(buffer, n);
   }
   
   /**
    * The content must not contain a zero byte, because readZeroDelimeted stops at the first one.
    */
   public static void writeZeroDelimeted(VarString varString, OutStream outStream)
   {
      for (int n = 0; n < varString.bytes.length; n++)
         outStream.writeByte(varString.bytes[n]);
      
      outStream.writeByte((byte)0);
   }

   /**
    * Compares signed bytes, so the bytes of multi-byte UTF-8 characters (0x80 and above) sort
    * before ASCII. When one string is a prefix of the other, the shorter one sorts first.
    */
   @Override
   public int compareTo(VarString that)
   {
      int l1 = this.bytes.length;
      int l2 = that.bytes.length;
      int n = l1 < l2 ? l1 : l2;
      for (int i = 0; i < n; i++)
         if (this.bytes[i] < that.bytes[i])
            return -1;
         else if (this.bytes[i] > that.bytes[i])
            return 1;
      
      if (l1 == l2) return 0;
      
      return l1 < l2 ? -1 : 1;
   }
   
   public boolean startsWith(VarString that)
   {
      if (null == that) return false;
      
      int thatLength = that.bytes.length;
      // An empty prefix counts as no match.
      if (0 == thatLength) return false;
      if (this.bytes.length < thatLength) return false;
      
      for (int i = 0; i < thatLength; i++)
         if (that.bytes[i] != this.bytes[i])
            return false;

      return true;
   }
   
}
