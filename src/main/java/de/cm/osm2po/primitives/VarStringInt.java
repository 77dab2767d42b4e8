/*
 * Pairs a String key with an int value, and instances sort by the key alone using
 * String.compareTo. The stream form is the key's UTF-8 length as a VarNum, then the key bytes,
 * then the value at fixed width through writeInt. readFromStream reads exactly that back into this
 * instance.
 */
package de.cm.osm2po.primitives;

import de.cm.osm2po.misc.Utils;

public class VarStringInt implements Var<VarStringInt>, Comparable<VarStringInt>
{
   private String key;
   private int val;
   
   public String getKey()
   {
      return key;
   }

   public int getVal()
   {
      return val;
   }

   
   public VarStringInt()
   {
      this.key = "";
      this.val = 0;
   }

   public VarStringInt(String key)
   {
      this.key = key;
      this.val = 0;
   }
   
   public VarStringInt(String key, int val)
   {
      this.key = key;
      this.val = val;
   }

   @Override
   public int compareTo(VarStringInt that)
   {
      // The value plays no part in ordering, so entries with equal keys compare as 0 even when
      // their values differ.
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
      
      outStream.writeInt(val);
   }

   @Override
   public VarStringInt readFromStream(InStream inStream)
   {
      int len = (int) VarNum.readUnsigned(inStream);
      byte[] keyBytes = new byte[len];
      for (int i = 0; i < len; i++)
         keyBytes[i] = inStream.readByte();
      
      this.key = new String(keyBytes, Utils.UTF8);
      this.val = inStream.readInt();
      return this;
   }
}
