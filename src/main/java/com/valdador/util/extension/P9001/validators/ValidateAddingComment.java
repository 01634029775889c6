/*
 * Blocks the form unless a comment already exists for the current activity. It fetches all
 * comments of the form's process from the comment service and looks for one whose activity id
 * matches the form's activity id, ignoring case. If none matches, including when the process has
 * no comments, it adds a fixed global error. It takes no parameters.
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

@CustomValidator(description = "Walidacja dodania komentarza w tym zadaniu", parameters = {})
public class ValidateAddingComment implements CustomValdadorFormValidator {
	private static Logger log = Logger.getLogger(ValidateAddingComment.class);

	@Override
	public void validate(CustomActivityForm customActivityForm, ValidationErrors validationErrors,
			CustomParameter... customParameters) {
		log.info("Validateing comment");
		boolean bResult = false;
		CommentService commentService = ServiceFactory.getCommentService();
		List<Comment> alComments = commentService.getCommentsForProcess(customActivityForm.getProcessId());
		for (Comment comment : alComments) {
			// The first matching comment is enough, so the loop stops there.
			if (comment.getActivityId().compareToIgnoreCase(customActivityForm.getActivityId()) == 0) {
				bResult = true;
				break;
			}
		}

		if (!bResult) {
			validationErrors.addGlobalError("Komentarz jest wymagany");
		}
	}
}
