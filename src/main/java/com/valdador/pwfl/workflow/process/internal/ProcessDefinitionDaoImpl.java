/*
 * Spring repository for ProcessDefinition entities keyed by Long, with all data access inherited
 * from BaseDaoImpl, which is given the entity class here.
 */
package com.valdador.pwfl.workflow.process.internal;

import com.valdador.pwfl.support.BaseDaoImpl;
import com.valdador.pwfl.workflow.process.ProcessDefinition;
import com.valdador.pwfl.workflow.process.ProcessDefinitionDao;

import org.springframework.stereotype.Repository;

@Repository
public class ProcessDefinitionDaoImpl extends BaseDaoImpl<ProcessDefinition, Long> implements ProcessDefinitionDao {

	public ProcessDefinitionDaoImpl() {
		super(ProcessDefinition.class);
	}
}
