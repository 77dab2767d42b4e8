/*
 * Same layout as VarStringInt, but it carries an int array. The stream form is the VarNum-prefixed
 * UTF-8 key, then the array length as a fixed int, then each element through writeInt. Ordering
 * uses the key only.
 */
package de.cm.osm2po.primitives;

import de.cm.osm2po.misc.Utils;

public class VarStringInts implements Var<VarStringInts>, Comparable<VarStringInts>
{
   private String key;
   private int[] val;
   
   public String getKey()
   {
      return key;
   }

   /**
    * Returns the internal array itself, so changes made through it alter this entry.
    */
   public int[] getVal()
   {
      return val;
   }

   
   public VarStringInts()
   {
      this.key = "";
      this.val = new int[0];
   }

   public VarStringInts(String key)
   {
      this.key = key;
      this.val = new int[0];
   }
   
   public VarStringInts(String key, int[] val)
   {
      this.key = key;
      // The array is kept as given, not copied.
      this.val = val;
   }

   @Override
   public int compareTo(VarStringInts that)
   {
      return this.key.compareTo(that.key);
   }
   

   @Override
   public void writeToStream(OutStream outStream)
   {
      byte[] keyBytes = key.getBytes(Utils.UTF8);
      int len = keyBytes.length;
      VarNum.writeUnsigned(len, outStream);
      for (int i = 0; i < len; i++)
         outStream.writeByte(keyBytes[i]);
      
      int valLen = val.length;
      // The count is a fixed-width int, unlike the variable-length key length, and readFromStream
      // sizes the new array from it.
      outStream.writeInt(valLen);
      for (int i = 0; i < valLen; i++)
         outStream.writeInt(val[i]);
   }

   @Override
   public VarStringInts readFromStream(InStream inStream)
   {
      int len = (int) VarNum.readUnsigned(inStream);
      byte[] keyBytes = new byte[len];
      for (int i = 0; i < len; i++)
         keyBytes[i] = inStream.readByte();
      
      this.key = new String(keyBytes, Utils.UTF8);
      int valLen = inStream.readInt();
      this.val = new int[valLen];
      for (int i = 0; i < valLen; i++)
         this.val[i] = inStream.readInt();
      
      return this;
   }

}
