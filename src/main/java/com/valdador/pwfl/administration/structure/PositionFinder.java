package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.Sorter;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

public interface PositionFinder {

	Position getPosition(Long id, String... joins);

	List<Position> findByUserName(String userName, String... joins);

	List<Position> findByName(String name, String... joins);

	List<Position> findByCriteria(DetachedCriteria dc);

	/**
	 * Stanowiska wg nazwy, symbolu, nazwy stanowiska nadrzędnego i nazwy jednostki (wzorce LIKE, null - dowolne).
	 * Sorter może używać ścieżek "higherPosition.*" i "organizationalUnit.*".
	 */
	CountedResult<Position> find(String name, String symbol, String higherPositionName, String ouName, Integer start,
			Integer limit, Sorter sorter);
}
