package com.valdador.pwfl.archive;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Wyszukiwarka dokumentów dla kodu silnika (bean "sharkDocumentFinder", WfActivityManager).
 */
@Service("sharkDocumentFinder")
@Transactional
public class SharkDocumentFinderImpl extends DocumentFinderImpl {
}
