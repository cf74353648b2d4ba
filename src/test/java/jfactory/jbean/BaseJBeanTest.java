/*
 * Pages through a pagination cache entry of five results, two per page, using BaseJBean's cursor
 * methods keyed by the query name q. The entry starts with lastRegReturned at -1, so nothing is
 * current until the first getNextResults. A previous or next move past either end returns an empty
 * set and leaves the cursor where it was.
 */
package jfactory.jbean;

import static org.junit.Assert.*;

import java.util.ArrayList;

import jfactory.exchange.InfoSetAccessorPlus;
import jfactory.exchange.InfoSetAccessorPlusTest;
import jfactory.exchange.WebSearchInfo;

import org.junit.Test;

public class BaseJBeanTest {

	/**
	 * Adds nothing, so the test runs against BaseJBean's own behaviour and its paginationCache
	 * field.
	 */
	public static class JBean extends BaseJBean {
	}

	private static String urls(InfoSetAccessorPlus set) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < set.getArrayList().size(); i++)
			sb.append(((WebSearchInfo) set.getArrayList().get(i)).getUrl());
		return sb.toString();
	}

	@Test
	public void paginaSobreElConjuntoDeLaCache() {
		ArrayList l = new ArrayList();
		for (int i = 0; i < 5; i++)
			l.add(InfoSetAccessorPlusTest.info("t", null, "" + i));
		PaginationCacheEntry e = new PaginationCacheEntry();
		e.setInfoSet(new InfoSetAccessorPlus(l));
		e.setPaginationSize(2);
		e.setLastRegReturned(-1);
		JBean b = new JBean();
		b.paginationCache.put("q", e);
		// Five results at two per page give the pages 01, 23 and 4, so there are three pages.
		assertEquals(3, b.getNumberOfPages("q"));
		assertFalse(b.hasPreviousResults("q"));
		assertEquals("", urls(b.getCurrentResults("q")));
		assertEquals("01", urls(b.getNextResults("q")));
		assertEquals("01", urls(b.getCurrentResults("q")));
		assertEquals("", urls(b.getPreviousResults("q")));
		assertEquals("23", urls(b.getNextResults("q")));
		assertEquals(2, b.getPageSelected("q"));
		assertTrue(b.hasNextResults("q"));
		assertEquals("4", urls(b.getNextResults("q")));
		assertEquals("4", urls(b.getCurrentResults("q")));
		assertFalse(b.hasNextResults("q"));
		assertEquals(3, b.getPageSelected("q"));
		assertEquals("", urls(b.getNextResults("q")));
		assertEquals("23", urls(b.getPreviousResults("q")));
		assertEquals("", urls(b.getPage("q", 4)));
		assertEquals("01", urls(b.getPage("q", 1)));
		assertEquals(1, b.getPageSelected("q"));
		assertEquals(5, e.getInfoSet().getArrayList().size());
		// The copy under q2 starts at the same page but moves on its own: advancing q2 does not
		// advance q.
		b.newClientCreated("q", "q2");
		assertEquals("23", urls(b.getNextResults("q2")));
		assertEquals("23", urls(b.getNextResults("q")));
	}
}
