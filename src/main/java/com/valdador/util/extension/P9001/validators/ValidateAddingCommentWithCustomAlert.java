/*
 * Works like ValidateAddingComment: it requires a comment on the current activity, found among the
 * process's comments by a case-insensitive activity id match. The difference is that the error
 * text comes from the first configured parameter's id.
 */
package com.valdador.util.extension.P9001.validators;

import com.valdador.pwfl.form.stereotype.CustomValidator;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.form.validator.CustomValdadorFormValidator;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.util.List;

import org.apache.log4j.Logger;

@CustomValidator(description = "Walidacja dodania komentarza", parameters = {"terść komentarza"})
public class ValidateAddingCommentWithCustomAlert implements CustomValdadorFormValidator {
	private static Logger log = Logger.getLogger(ValidateAddingCommentWithCustomAlert.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.info("Validateing comment");
		boolean bResult = false;
		CommentService commentService = ServiceFactory.getCommentService();
		List<Comment> alComments = commentService.getCommentsForProcess(customActivityForm.getProcessId());
		for (Comment comment : alComments) {
			if (comment.getActivityId().compareToIgnoreCase(customActivityForm.getActivityId()) == 0) {
				bResult = true;
				break;
			}
		}
		
		// Reads the message from the first parameter, so at least one parameter must be supplied.
		String sMsg = customParameters[0].getId();
		// The literal text "null", in any case, means no custom text was configured, so the
		// default required-comment message is used.
		sMsg = sMsg.equalsIgnoreCase("null") ? "Komentarz jest wymagany" : sMsg;
		
		if (!bResult) {
			validationErrors.addGlobalError(sMsg);
		}
	}
}
