package com.valdador.pwfl.administration.user;

public interface DomainService {

	/** Domena o podanym id albo null. */
	Domain getDomain(Long id);
}
