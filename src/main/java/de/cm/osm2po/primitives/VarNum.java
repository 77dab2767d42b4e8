/*
 * Holds one mutable long and turns it into a variable-length number. writeToStream and
 * readFromStream go through the static writeUnsigned/readUnsigned pair, which the string classes
 * also use for their length prefixes. writeSigned/readSigned first move the sign into the lowest
 * bit, so small negative numbers also stay short.
 */
package de.cm.osm2po.primitives;

public class VarNum implements Var<VarNum>, Comparable<VarNum>
{
   private long longValue;
   
   public VarNum() {}
   
   public VarNum(long longValue)
   {
      this.longValue = longValue;
   }
   
   public long getLong()
   {
      return this.longValue;
   }
   
   public void setLong(long value)
   {
      longValue = value;
   }

   @Override
   public String toString()
   {
      return String.valueOf(longValue);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (! (obj instanceof VarNum))
         return false;
      
      VarNum that = (VarNum) obj;
      return this.longValue == that.longValue;
   }

   @Override
   public int hashCode()
   {
      // Folds the upper 32 bits onto the lower ones, the same mix that Long.hashCode uses.
      return (int) (longValue ^ (longValue >>> 32));
   }

   @Override
   public int compareTo(VarNum that)
   {
      // Compares the values directly rather than subtracting them, because a subtraction could
      // overflow when the values are far apart.
      if (this.longValue < that.longValue) return -1;
      if (this.longValue > that.longValue) return 1;
      return 0;
   }
   

   @Override
   public void writeToStream(OutStream outStream)
   {
      // The value is written as unsigned, so a negative long takes ten bytes.
      writeUnsigned(longValue, outStream);
   }

   @Override
   public VarNum readFromStream(InStream inStream)
   {
      longValue = readUnsigned(inStream);
      return this;
   }
   
   /**
    * Emits 7 bits per byte, lowest group first, and sets 0x80 while more bytes follow. For
    * example, 300 gives 0xAC and then 0x02. The do-while writes a single 0x00 for zero.
    */
   public static void writeUnsigned(long lval, OutStream outStream)
   {
      long _val = lval;
      byte b;
      do 
      {
         b = (byte) (_val & 0x7f);
         // The unsigned shift lets negative inputs end the loop once all 64 bits are used up.
         _val >>>= 7;
         if (_val > 0) 
            b |= 0x80;

         outStream.writeByte(b);
      }
      while (_val > 0);
   }

   /**
    * Masking keeps a negative int to at most five bytes instead of ten; for example, -1 is sent as
    * 0xFFFFFFFF.
    */
   public static void writeUnsigned(int ival, OutStream outStream)
   {
      writeUnsigned(ival & 0xFFFFFFFFL, outStream); // treat the int as unsigned 32 bit
   }
   
   /**
    * Reverses writeUnsigned. Each byte adds its low 7 bits at shift 7*idx, and the loop goes on
    * while the byte is negative, which means its continuation bit is set.
    */
   public static long readUnsigned(InStream inStream)
   {
      int idx = 0;
      long lval = 0;
      byte b = 0;
      do
      {
         b = inStream.readByte();
         long _lval = b & 0x7F;
         _lval <<= idx * 7;
         lval |= _lval;
         idx++;
      }
      while (0 > b);
      
      return lval;
   }
   
   
   /**
    * For example, 3 becomes 6, -1 becomes 1 and -3 becomes 5 (2<<1 | 1). Adding 1 before negating
    * keeps Long.MIN_VALUE from overflowing.
    */
   public static void writeSigned(long longValue, OutStream outStream)
   {
      // zigzag-like encoding: the lowest bit carries the sign, the rest the magnitude
      if (longValue < 0)
         writeUnsigned(((longValue + 1) * -1 << 1) | 1, outStream);
      else
         writeUnsigned(longValue << 1, outStream);
   }
   
   /**
    * Reverses the mapping: 5 is odd, so the result is (2+1)*-1 = -3.
    */
   public static long readSigned(InStream inStream)
   {
      long longValue = readUnsigned(inStream); 
      if ((longValue & 1) == 0) // even encoded value
         return longValue >>> 1; // -> value is non-negative
      else
         return ((longValue >>> 1) + 1) * -1;  // odd encoded value -> value is negative
   }

}
