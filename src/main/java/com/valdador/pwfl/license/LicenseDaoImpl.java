/*
 * Spring repository that binds BaseDaoImpl's generic implementation to License with Long keys.
 */
package com.valdador.pwfl.license;

import com.valdador.pwfl.support.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class LicenseDaoImpl extends BaseDaoImpl<License, Long> implements LicenseDao {
}
