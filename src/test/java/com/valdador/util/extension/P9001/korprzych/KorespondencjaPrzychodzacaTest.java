package com.valdador.util.extension.P9001.korprzych;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.util.extension.P9001.P9001TestSupport;
import com.valdador.util.extension.P9001.faktury.FakturyTest;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Korespondencja przychodząca P9001 (box_kor_przych): numer KW/kancelaria/rok/kolejny i rejestrujący z kancelarii.
 */
public class KorespondencjaPrzychodzacaTest extends P9001TestSupport {

	@BeforeClass
	public static void setUp() throws Exception {
		loadPackage("box_kor_przych", "box_kor_przych.xpdl");
		addUser("kp_rej_torun", "KP_KANC", "box_kor_przych", "rejestrujacy_korespondencje_torun");
		addUser("kp_adr1", "KP_DZ", "box_kor_przych", "adresat_korespondencji");
		addUser("kp_adr2", "KP_INNY", "box_kor_przych", "adresat_korespondencji");
	}

	@Test
	public void lettersOfTheOfficeGetConsecutiveNumbersAndGoToItsRegistrar() throws Exception {
		String first = startProcess("box_kor_przych", "box_kor_prz", FakturyTest.vars("numer_kodu_kreskowego", "TT100"));
		String second = startProcess("box_kor_przych", "box_kor_prz", FakturyTest.vars("numer_kodu_kreskowego", "TT101"));

		String prefix = "KW/TT/" + Calendar.getInstance().get(Calendar.YEAR) + "/";
		String number = (String) ServiceFactory.getProcessService().getProcessContext(first).get("identyfikator_dokumentu");
		assertTrue(number, number.startsWith(prefix) && number.length() == prefix.length() + 5);
		int next = Integer.parseInt(number.substring(prefix.length())) + 1;
		Map<String, Object> context = ServiceFactory.getProcessService().getProcessContext(second);
		assertEquals(prefix + String.format("%05d", next), context.get("identyfikator_dokumentu"));
		assertEquals("kp_rej_torun", assignees(openActivity(second, "rejestracja_koresponden")));
	}

	@Test
	public void registeredLetterGoesToEachAddresseeInTurn() throws Exception {
		String processId = startProcess("box_kor_przych", "box_kor_prz", FakturyTest.vars("numer_kodu_kreskowego", "TT102"));
		accept(processId, "rejestracja_koresponden", "kp_rej_torun", "zarejestruj", FakturyTest.vars("dzial_symbol", "KP_DZ;",
				"adresat_login", ";kp_adr2"));

		Set<String> confirming = new TreeSet<String>();
		for (int i = 0; i < 2; i++) {
			String user = assignees(openActivity(processId, "potwierdzenie_odbioru_k"));
			confirming.add(user);
			accept(processId, "potwierdzenie_odbioru_k", user, "potwierdz", FakturyTest.vars("adresat", user));
		}
		assertEquals("[kp_adr1, kp_adr2]", confirming.toString());
	}
}
