/*
 * Serves as the base for ASN.1 objects: each subclass supplies toASN1Object, and encoding, hashing
 * and equality all go through that object. getEncoded writes through ASN1OutputStream, and
 * getEncoded with the name "DER" uses DEROutputStream instead. getDEREncoded turns an IOException
 * into a null result.
 */
package org.bouncycastle.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class ASN1Encodable
    implements DEREncodable
{
    public abstract DERObject toASN1Object();

    public byte[] getEncoded() throws IOException
    {
        ByteArrayOutputStream  bOut = new ByteArrayOutputStream();
        ASN1OutputStream       aOut = new ASN1OutputStream(bOut);
        
        aOut.writeObject(this);
    
        return bOut.toByteArray();
    }
    
    public byte[] getEncoded(String encoding) throws IOException
    {
        // The match is exact and case-sensitive; any other name falls back to the default
        // encoding.
        if (encoding.equals("DER"))
        {
            ByteArrayOutputStream  bOut = new ByteArrayOutputStream();
            DEROutputStream        dOut = new DEROutputStream(bOut);
        
            dOut.writeObject(this);
        
            return bOut.toByteArray();
        }
        
        return this.getEncoded();
    }
    
    /**
     * Return the DER encoding of the object, null if the DER encoding can not be made.
     * 
     * @return a DER byte array, null otherwise.
     */
    public byte[] getDEREncoded()
    {
        try
        {
            return getEncoded("DER");
        }
        catch (IOException e)
        {
            return null;
        }
    }
    
    /**
     * Hashing the ASN.1 object keeps hashCode consistent with equals, which compares the same
     * objects.
     */
    public int hashCode()
    {
        return this.toASN1Object().hashCode();
    }
    
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
    
        if (!(o instanceof DEREncodable))
        {
            return false;
        }
    
        DEREncodable other = (DEREncodable)o;
    
        // Two wrappers are equal when their ASN.1 objects are, even if the wrapper classes differ.
        return this.toASN1Object().equals(other.getDERObject()); 
    }
    
    public DERObject getDERObject()
    {
        // DEREncodable is satisfied by handing back the ASN.1 object.
        return this.toASN1Object();
    }
}
