/*
 * Manages the stored software license and the RSA work behind it: getLicense fetches the newest
 * License row, and the read methods turn either an uploaded file or a stored row back into a list
 * of license parameters. A license file holds two hex strings, the encrypted license data and an
 * X.509-encoded public key, joined by a fixed separator. readLicenseFile decodes both halves,
 * caches the raw bytes in the TempLicenseFile singleton and decrypts the data with that key.
 * loadLicenseToDB depends on that cache, so it must read the file before it saves. encrypt and
 * decrypt each reinitialise the shared cipher field that blockCipher then uses, and encrypt needs
 * generateKeys to have set the key pair first.
 */
package com.valdador.pwfl.license.internal;

import com.valdador.pwfl.license.License;
import com.valdador.pwfl.license.LicenseAccessor;
import com.valdador.pwfl.license.LicenseDao;
import com.valdador.pwfl.license.LicenseData;
import com.valdador.pwfl.license.LicenseService;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.TempLicenseFile;
import com.valdador.pwfl.license.TextCipher;
import com.valdador.pwfl.license.exceptions.LicenseInvalidException;
import com.valdador.pwfl.util.EditableServiceImpl;
import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.Resource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("licenseService")
public class LicenseServiceImpl extends EditableServiceImpl<License, Long, LicenseDao> implements LicenseService {

	/**
	 * Shared by encrypt, decrypt and blockCipher; each public call replaces and initialises it
	 * before blockCipher runs.
	 */
	private Cipher cipher;
	private KeyPair keypair;

    /**
     * Splits the two hex halves of a license file in readLicenseFile.
     */
    private final String cipherSep = "GHyuHJ6;7gh6GH669";
    /**
     * Sets the key size in generateKeys and the block sizes in blockCipher, so it must match the
     * size of the key used to decrypt.
     */
    private int keyLength = 1024;
    
	/**
	 * Injects the DAO into the dao field that EditableServiceImpl declares.
	 */
	@Autowired
	public void setDao(LicenseDao dao) {
		this.dao = dao;
	}
	
	@Override
    @Transactional
	public License getLicense(){
		// Stays null when the table has no rows.
		License license = null;
		DetachedCriteria dc = DetachedCriteria.forClass(License.class);
		// Sorting by id descending and fetching one row from offset 0 returns the row with the
		// highest id, taken as the current license.
		dc.addOrder(Order.desc("id"));
		List<License> licenses = this.dao.findByCriteria(dc, 0, 1);
		if (!licenses.isEmpty()) {
			license = licenses.get(0);
		}
		return license;
	}

	public void generateKeys() throws NoSuchAlgorithmException {
        final KeyPairGenerator  kpg= KeyPairGenerator.getInstance("RSA");
        kpg.initialize(keyLength);
        keypair = kpg.generateKeyPair();
    }

    public String encrypt(final String textToEncrypt) throws NoSuchPaddingException,
                        NoSuchAlgorithmException, NoSuchProviderException, InvalidKeyException,
                        IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

        // Registers the Bouncy Castle provider so that the "BC" lookup on the next line can find
        // it.
        Security.addProvider(new BouncyCastleProvider());
        cipher = Cipher.getInstance("RSA/None/NoPadding", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, keypair.getPrivate());
        // Text is turned into UTF-8 bytes before it is split into blocks, and the result is
        // hex-encoded so it can travel as text inside the license file.
        byte[] encrypted = this.blockCipher(textToEncrypt.getBytes("UTF-8"), Cipher.ENCRYPT_MODE);
        char[] encryptedTranspherable = Hex.encodeHex(encrypted);
        return new String(encryptedTranspherable);
    }

    public String decrypt(byte[] text, PublicKey key) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        byte[] decryptedText = null;
        
        Security.addProvider(new BouncyCastleProvider());
        cipher = Cipher.getInstance("RSA/None/NoPadding", "BC");
        // decrypt the text using the public key
        cipher.init(Cipher.DECRYPT_MODE, key);
        // blockCipher uses the cipher initialised just above, so this call has to follow
        // cipher.init.
        decryptedText = blockCipher(text, Cipher.DECRYPT_MODE);
        
        return new String(decryptedText, "UTF-8");
    }

    private byte[] blockCipher(byte[] bytes, int mode) throws IllegalBlockSizeException, BadPaddingException{
        // initialize 2 buffers.
        // scrambled will hold intermediate results
        byte[] scrambled = new byte[0];

        // toReturn will hold the total result
        byte[] toReturn = new byte[0];
        // if we encrypt we use 117 byte long blocks. Decryption requires 128 byte long blocks (because of RSA)
        int length = (mode == Cipher.ENCRYPT_MODE)? keyLength/8 - 11 : keyLength/8;

        // another buffer. this one will hold the bytes that have to be modified in this step
        byte[] buffer = new byte[bytes.length>length?length:bytes.length];

        // Each block is flushed once i reaches a multiple of length. For example, 300 bytes to
        // encrypt flush at i=117 and i=234; at 234 the remainder is 300-234=66, so the last buffer
        // holds 66 bytes and the code after the loop encrypts it.
        for (int i=0; i< bytes.length; i++){

            // if we filled our buffer array we have our block ready for de- or encryption
            if ((i>0) && (i % length ==0)){
                //execute the operation
                scrambled = cipher.doFinal(buffer);
                // add the result to our total result.
                toReturn = append(toReturn,scrambled);
                // here we calculate the length of the next buffer required
                int newlength = length;

                // if newlength would be longer than remaining bytes in the bytes array we shorten it.
                if (i + length > bytes.length) {
                     // Makes the final buffer exactly as long as the remaining bytes, so no
                     // trailing zero bytes reach doFinal.
                     newlength = bytes.length - i;
                }
                // clean the buffer array
                buffer = new byte[newlength];
            }
            // copy byte into our buffer.
            buffer[i%length]= bytes[i];
        }

        // process the last block, which is still in the buffer array after the loop
        scrambled = cipher.doFinal(buffer);

        // final step before we can return the modified data.
        toReturn = append(toReturn,scrambled);

        // Empty input skips the loop, and then the zero-length buffer still goes through one
        // doFinal call.
        return toReturn;
    }
    
    /**
     * Builds a new array holding prefix followed by suffix. Every call copies all earlier output
     * again.
     */
    private byte[] append(byte[] prefix, byte[] suffix){
       byte[] toReturn = new byte[prefix.length + suffix.length];
       for (int i=0; i< prefix.length; i++){
           toReturn[i] = prefix[i];
       }
       for (int i=0; i< suffix.length; i++){
           toReturn[i+prefix.length] = suffix[i];
       }
       return toReturn;
    }    

    @Override
    public List<String> readLicenseFile(InputStream is) throws LicenseInvalidException, DecoderException, IOException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
        final byte[] data = IOUtils.toByteArray(is);
        // The separator goes to String.split, which treats it as a regular expression. The bytes
        // are decoded with the platform default charset.
        final String[] result = (new String(data)).split(this.getCipkerSep());

        // Any file that does not split into exactly two parts is rejected.
        if(result.length == 2) {
            // Hex.decodeHex throws DecoderException on odd-length or non-hex input.
            final byte[] licenseData = Hex.decodeHex(result[0].toCharArray());
            final byte[] pubKey = Hex.decodeHex(result[1].toCharArray());
            
            // Caches the raw encrypted data and key bytes so that loadLicenseToDB can store them
            // without decoding the file again.
            TempLicenseFile tlf = TempLicenseFile.getInstance();
            tlf.setLicenseData(licenseData);
            tlf.setPublicKey(pubKey);
            
            String decryptedText = "";
            
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			final PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(pubKey));
            decryptedText = this.decrypt(licenseData, publicKey);
            
            // Wrapped in a new ArrayList so the caller gets a resizable list rather than the
            // fixed-size view from Arrays.asList.
            List<String> parameters = new ArrayList<String>(Arrays.asList(decryptedText.split(LicenseData.getValuesSeparator()))); 
            
            return parameters;
        } else{
            throw new LicenseInvalidException();
        }
    }
    
    @Override
    public List<String> readLicenseFromDB(License license) throws NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, UnsupportedEncodingException, NoSuchProviderException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
    	// This empty list is replaced by the decrypted parameters below.
    	List<String> parameters = new ArrayList<String>();
    	byte[] licenseData = license.getLicenseData();
    	byte[] pubKey = license.getPublicKey();
    	
        final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		// Rebuilds the public key from the X.509 bytes stored with the license, the same way
		// readLicenseFile does.
		final PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(pubKey));
        String decryptedText = this.decrypt(licenseData, publicKey);
        parameters = new ArrayList<String>(Arrays.asList(decryptedText.split(LicenseData.getValuesSeparator()))); 
        return parameters;
    }

    public void loadLicenseToDB(Resource resource) throws Exception {
        InputStream is = resource.getInputStream();
        List<String> parameters = this.readLicenseFile(is);
        // The parameter count must match LicenseData.getNumberOfParams(); any other count raises
        // LicenseInvalidException.
        if(parameters.size() == LicenseData.getNumberOfParams()) {
        	// Runs before anything is written to the database.
        	LicenseVerificator.canLicenseBeLoad(parameters);
            TempLicenseFile tlf = TempLicenseFile.getInstance();
            // Reads the bytes that readLicenseFile cached in the TempLicenseFile singleton during
            // the call above.
            byte[] licenseData = tlf.getLicenseData();
            byte[] publicKeyByte = tlf.getPublicKey();
            
            License license = new License();
            license.setLicenseData(licenseData);
            license.setPublicKey(publicKeyByte);
            // Gets the bean registered under this class's service name, so save and update run on
            // the Spring-managed instance and not through this.
            LicenseService licenseService = (LicenseService) SpringContext.getBean("licenseService");
            licenseService.save(license);
            
            // Reset comes before getInstance, so the created date is read from a fresh accessor
            // state.
            LicenseAccessor.setLdToNull();
            String createdDate = LicenseAccessor.getInstance().getCreatedDate();
            
            // Stores the created date twice, joined by the dates separator, encrypted with
            // TextCipher. This needs the license to have been saved first, and update then writes
            // it.
            license.setDates(TextCipher.encrypt(createdDate+LicenseData.getDatesSeparator()+createdDate).getBytes());
            licenseService.update(license);
        }
        else {
        	throw new LicenseInvalidException("Invalid license file");
        }
    }

	public KeyPair getKeypair() {
		return this.keypair;
	}

	/**
	 * Returns the separator that readLicenseFile uses to split a license file.
	 */
	public String getCipkerSep() {
		return this.cipherSep;
	}
	
}
