/*
 * Mutable holder for one short. It is written and read at fixed width through the stream's
 * writeShort/readShort, unlike the variable-length VarNum. Equality, hashing and ordering all use
 * the numeric value.
 */
package de.cm.osm2po.primitives;

public class VarShort implements Var<VarShort>, Comparable<VarShort>
{
   private short shortValue = 0;
   
   public VarShort()
   {
   }

   public VarShort(short shortValue) 
   {
      this.shortValue = shortValue;
   }

   public short getShort()
   {
      return shortValue;
   }
   
   public void setShort(short shortValue)
   {
      this.shortValue = shortValue;
   }
   
   @Override
   public String toString()
   {
      return String.valueOf(shortValue);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (! (obj instanceof VarShort))
         return false;
      
      VarShort that = (VarShort) obj;
      return this.shortValue == that.shortValue;
   }

   @Override
   public int hashCode()
   {
      // Widening the short to int gives a distinct hash for each of the 65536 values.
      return shortValue;
   }

   @Override
   public VarShort readFromStream(InStream inStream)
   {
      // Overwrites this instance and returns it, so a reused holder can be chained.
      shortValue = inStream.readShort();
      return this;
   }

   @Override
   public void writeToStream(OutStream outStream)
   {
      outStream.writeShort(shortValue);
   }

   @Override
   public int compareTo(VarShort that)
   {
      if (this.shortValue > that.shortValue) return 1;
      if (this.shortValue < that.shortValue) return -1;
      return 0;
   }
   

}
