/*
 * Data access interface for License entities keyed by Long; it takes all its operations from
 * BaseDao.
 */
package com.valdador.pwfl.license;

import com.valdador.pwfl.support.BaseDao;

public interface LicenseDao extends BaseDao<License, Long> {
}
