/*
 * Holds a character range of the program with inclusive start and end offsets. Spans are ordered
 * by length, are equal when their bounds match, can be tested for crossing, and can be merged into
 * the smallest span covering both.
 */
package get_span;

  public class Span implements Comparable<Span> {
    public final int span_begin;

    public final int span_end;

    public final Integer span_length;

    public Span(int span_begin, int span_end) {
        this.span_begin = span_begin;
        this.span_end = span_end;
        // The end is inclusive, so a one-character span such as 4..4 has length 0.
        this.span_length = span_end - span_begin;
    } 

    public int getStart() {
        return this.span_begin;
    }

    public int getEnd() {
        return this.span_end;
    }

    public int getLength() {
        return this.span_length;
    }

    public int compareTo(Span s) {
        // Ordering uses length alone, so sorted lists put shorter spans first, and distinct spans
        // of equal length compare as 0.
        return this.span_length.compareTo(s.span_length);
    }

    // Spans with the same bounds are equal, so nodes that share a span share one map key
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Span)) {
            return false;
        }
        Span s = (Span) o;
        return this.span_begin == s.span_begin && this.span_end == s.span_end;
    }

    @Override
    public int hashCode() {
        return 31 * this.span_begin + this.span_end;
    }

    // True when this span starts inside s and extends past its end
    public boolean overlapsWith(Span s) {
        // The test is one-directional: 5..12 overlaps 2..8 (5 > 2, 12 > 8, 5 < 8), yet 2..8 does
        // not overlap 5..12. Nested spans and spans that only touch at an edge never overlap.
        boolean overlapsWith = this.getStart() > s.getStart() &&
        this.getEnd() > s.getEnd() && this.getStart() < s.getEnd();
        return overlapsWith;
    }

    public Span mergeSpans(Span s) {
        return Span.mergeSpans(this, s);
    }

    public static Span mergeSpans(Span s1, Span s2) {
        // Merging 2..8 with 5..12 gives 2..12.
        int start = Math.min(s1.getStart(), s2.getStart());
        int end = Math.max(s1.getEnd(), s2.getEnd());
        return new Span(start, end);
    }
}
