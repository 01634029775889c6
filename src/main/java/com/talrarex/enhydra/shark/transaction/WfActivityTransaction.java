package com.talrarex.enhydra.shark.transaction;

import org.enhydra.shark.api.SharkTransaction;

/**
 * Transakcja Shark, w której wykonywana jest akceptacja lub zapis zadania (przekazywana obsłudze zdarzeń
 * dokumentów); implementuje ją com.valdador.pwfl.transaction.ExtendedSharkTransaction.
 */
public interface WfActivityTransaction extends SharkTransaction {
}
