/*
 * Drives the outgoing-correspondence registration task through accept. The send action is refused
 * for a send date before registration and for an identifier that another letter already holds. The
 * cancel action is refused until a comment exists on the task. Refused attempts leave the task
 * running, so later attempts go to the same task and finally complete it.
 */
package com.valdador.util.extension.validators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.util.extension.BoxProcessTestSupport;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Test;

/**
 * Walidatory ogólne na formularzu rejestracji korespondencji wychodzącej (box_kor_wyc): CompareDate i
 * ValidateUniqueBarcode akcji "wyslij", ValidateAddingComment akcji "anuluj"; numeracja korespondencji wychodzącej.
 */
public class GenericValidatorsTest extends BoxProcessTestSupport {

	@Test
	public void sendDateBeforeRegistrationOrAnotherLettersNumberRefusedThenTheLetterIsSent() throws Exception {
		addUser("kw_jan", null);
		// This process only supplies an identifier that is already taken.
		String other = startProcess("box_kor_wyc", "kw_jan");
		String processId = startProcess("box_kor_wyc", "kw_jan");
		String number = (String) context(processId).get("identyfikator");
		assertTrue(number, number.matches("99 \\d{3} \\d{3}"));

		// identyfikator i data_rejestracji są na tym zadaniu tylko do odczytu: formularz ich nie wysyła, walidatory
		// dostają wartości z kontekstu zadania
		Map<String, Object> early = accept("kw_jan", processId, "rejestracja_korespondencji", "wyslij", "data_wyslania", "2020-01-01");
		// Valid dates are sent with the other letter's identifier, so only the uniqueness check
		// fails.
		Map<String, Object> taken = accept("kw_jan", processId, "rejestracja_korespondencji", "wyslij", "identyfikator",
				(String) context(other).get("identyfikator"), "data_wyslania", today(), "data_rejestracji", today());
		assertEquals("Data wysłania nie może być wcześniejsza od daty rejestracji",
				((Map<?, ?>) early.get("errors")).get("data_wyslania"));
		assertTrue(taken.toString(), taken.get("messages").toString().contains("istnieje już w systemie PlusWorkflow."));
		assertEquals(Arrays.asList("open.running"), states(processId, "rejestracja_korespondencji"));

		// With a send date of today and the task's own identifier, both checks pass.
		Map<String, Object> sent = accept("kw_jan", processId, "rejestracja_korespondencji", "wyslij", "data_wyslania", today());
		assertEquals(sent.toString(), Boolean.TRUE, sent.get("success"));
		assertEquals(Arrays.asList("closed.completed"), states(processId, "rejestracja_korespondencji"));
	}

	@Test
	public void cancellingRequiresACommentOnTheTask() throws Exception {
		addUser("kw_anna", null);
		String processId = startProcess("box_kor_wyc", "kw_anna");

		Map<String, Object> withoutComment = accept("kw_anna", processId, "rejestracja_korespondencji", "anuluj");
		assertEquals(Boolean.FALSE, withoutComment.get("success"));
		assertTrue(withoutComment.toString(), withoutComment.get("messages").toString().contains("Komentarz jest wymagany."));

		// The comment is bound to this process, the registration activity and the user,
		// timestamped now, which is what lets cancel pass.
		Comment comment = new Comment();
		comment.setProcessId(processId);
		comment.setActivityId(activityId(processId, "rejestracja_korespondencji", "kw_anna"));
		comment.setUserId("kw_anna");
		comment.setComment("Pismo wycofane");
		comment.setTimestamp(new Date().getTime());
		ServiceFactory.getCommentService().createComment(comment);

		assertEquals(Boolean.TRUE, accept("kw_anna", processId, "rejestracja_korespondencji", "anuluj").get("success"));
		assertEquals(Arrays.asList("closed.completed"), states(processId, "rejestracja_korespondencji"));
	}
}
