/*
 * Checks Span's one-way overlap test, merging, and ordering by length.
 */
package get_span;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.jupiter.api.Test;

public class SpanTest {

  @Test
  public void overlapsWithIsStrictAndOneDirectional() {
    // True only when the receiver starts strictly inside the argument and ends past it: (2,8)
    // starts at 2 within (0,5) and ends after 5. A shared start, touching at 5, or containment all
    // give false.
    assertTrue(new Span(2, 8).overlapsWith(new Span(0, 5)));
    assertFalse(new Span(0, 5).overlapsWith(new Span(2, 8)));
    assertFalse(new Span(0, 8).overlapsWith(new Span(0, 5)));
    assertFalse(new Span(5, 8).overlapsWith(new Span(0, 5)));
    assertFalse(new Span(2, 4).overlapsWith(new Span(0, 5)));
  }

  @Test
  public void mergeSpansCoversTheGap() {
    Span merged = new Span(7, 9).mergeSpans(new Span(0, 3));
    assertEquals(0, merged.getStart());
    assertEquals(9, merged.getEnd());
  }

  @Test
  public void sortingPutsShorterSpansFirst() {
    List<Span> spans = new ArrayList<>(List.of(new Span(0, 9), new Span(3, 3), new Span(2, 6)));
    Collections.sort(spans);
    // Lengths are end minus start, so (0,9), (3,3) and (2,6) give 9, 0 and 4, which sort to 0, 4,
    // 9.
    assertEquals(List.of(0, 4, 9), List.of(spans.get(0).getLength(), spans.get(1).getLength(), spans.get(2).getLength()));
  }
}
