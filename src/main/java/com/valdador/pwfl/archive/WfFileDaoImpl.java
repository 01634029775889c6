/*
 * Spring repository that implements WfFileDao wholly through BaseDaoImpl.
 */
package com.valdador.pwfl.archive;

import com.valdador.pwfl.support.BaseDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class WfFileDaoImpl extends BaseDaoImpl<WfFile, Long> implements WfFileDao {
}
