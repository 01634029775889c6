/*
 * Contract for reading, storing and querying licenses. readLicenseFile decodes an uploaded file,
 * readLicenseFromDB decodes a stored License back into its parameter list, and loadLicenseToDB
 * loads a resource into the database. The default hasFeature does not use the service's own data;
 * it asks the shared LicenseAccessor, so it reflects whatever state that singleton last loaded.
 */
package com.valdador.pwfl.license;

import com.valdador.pwfl.license.exceptions.LicenseInvalidException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.codec.DecoderException;
import org.springframework.core.io.Resource;

public interface LicenseService {

	/** Ostatnio wgrana licencja albo null. */
	License getLicense();

	List<String> readLicenseFile(InputStream is) throws LicenseInvalidException, DecoderException, IOException,
			NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException, NoSuchProviderException,
			NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException;

	List<String> readLicenseFromDB(License license) throws NoSuchAlgorithmException, InvalidKeySpecException,
			InvalidKeyException, UnsupportedEncodingException, NoSuchProviderException, NoSuchPaddingException,
			IllegalBlockSizeException, BadPaddingException;

	void loadLicenseToDB(Resource resource) throws Exception;

	Long save(License license);

	void update(License license);

	/** Czy ważna licencja obejmuje funkcję. */
	default boolean hasFeature(String feature) {
		// The singleton loads the license once, so a license saved through this service is seen
		// here only after LicenseAccessor is reset and loads again.
		return LicenseAccessor.getInstance().hasFeature(feature);
	}
}
