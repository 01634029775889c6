package com.talrarex.struts.form;

import org.apache.struts.action.ActionForm;

/**
 * Formularz zadania przekazywany do wyszukiwania zadań.
 */
public class TaskBeanForm extends ActionForm {

	private static final long serialVersionUID = 1L;

}
