/*
 * Drives a paginator with a page size of 10 over a count supplier that reads the mutable count
 * field, so a test can change the number of elements after construction.
 */
package net.sourceforge.solnoria.api;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.sourceforge.solnoria.plugin.api.IPaginee;

class PaginatorTest {

	/**
	 * The lambda reads this field on every call, so a later assignment takes effect at once.
	 */
	private long count = 35;

	private final IPaginator<IPaginee> pages = DatabaseFactory.getTheFactory().newPaginator(() -> count, 10);

	@Test
	void pagesForwardBackAndToBothEnds() {
		assertFalse(pages.canPageBack());
		assertTrue(pages.canPageForward());
		pages.pageForward();
		pages.pageForward();
		assertTrue(pages.canPageForward()); // 20 + 10 < 35
		pages.pageForward();
		// The third page starts at 30, and 30 + 10 is not below 35, so there is no further page.
		assertEquals(30, pages.getTopIndex());
		assertFalse(pages.canPageForward());
		assertTrue(pages.canPageBack());
		pages.pageBack();
		assertEquals(20, pages.getTopIndex());
		pages.pageToBottom();
		// The bottom is 35 - 10 = 25, so the last page ends on the last element rather than on a
		// page boundary.
		assertEquals(25, pages.getTopIndex());
		pages.pageToTop();
		assertEquals(0, pages.getTopIndex());
		pages.setTopIndex(5);
		pages.pageBack();
		// Paging back from 5 clamps at 0 instead of reaching -5.
		assertEquals(0, pages.getTopIndex());
	}

	@Test
	void pageToBottomStaysAtZeroWithFewerElementsThanAPage() {
		count = 5;
		pages.pageToBottom();
		// 5 - 10 is below zero, so the bottom clamps to 0.
		assertEquals(0, pages.getTopIndex());
		assertFalse(pages.canPageForward());
	}

	@Test
	void configurationChangesOnlyThePageSize() {
		pages.setTopIndex(7);
		// The configuration sets the size to 4 and keeps top index 7; after the size becomes 30,
		// the bottom is 35 - 30 = 5.
		pages.configureWith(new PaginatorConfiguration(4));
		assertEquals(4, pages.getPageSize());
		assertEquals(7, pages.getTopIndex());
		pages.setPageSize(30);
		pages.pageToBottom();
		assertEquals(5, pages.getTopIndex());
	}
}
