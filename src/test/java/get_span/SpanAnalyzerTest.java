package get_span;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.github.javaparser.Position;
import org.junit.jupiter.api.Test;

public class SpanAnalyzerTest {

  private static TokenSpan token(SpanAnalyzer analyzer, String text) {
    return analyzer.getTokenSpans().stream().filter(t -> t.getToken().equals(text)).findFirst().get();
  }

  @Test
  public void pipelineGivesTokenNodeAndTreeSpans() {
    SpanAnalyzer analyzer = new SpanAnalyzer("class D {\r\n  int x;\n}");
    analyzer.runSpanAnalysisPipeline();
    TokenSpan close = token(analyzer, "}");
    assertEquals(20, close.getTokenSpanStart());
    assertEquals(20, close.getTokenSpanEnd());
    TokenSpan x = token(analyzer, "x");
    assertEquals(17, x.getTokenSpanStart());
    assertEquals(17, x.getMinNodeSpan().getStart());
    assertEquals(17, x.getMinNodeSpan().getEnd());
    // The smallest span longer than the name is the field declaration "int x;".
    assertEquals(13, x.getMinTreeSpan().getStart());
    assertEquals(18, x.getMinTreeSpan().getEnd());
  }

  @Test
  public void spanSetGroupsNodesWithEqualSpans() {
    // The lambda parameter's type has no position, and "f[]" crosses the type "I f[]", so the
    // declarator grows to the span of its declaration expression.
    SpanAnalyzer analyzer = new SpanAnalyzer("class L { void m() { I f[] = { x -> x }; } }");
    analyzer.getSpanSetIterator();
    assertEquals(2, analyzer.span2NodesMap.get(new Span(21, 38)).size());
  }

  @Test
  public void locationFromPositionCountsFromLineStarts() {
    SpanAnalyzer analyzer = new SpanAnalyzer("ab\ncd");
    analyzer.makeLocations();
    assertEquals(1, analyzer.locationFromPosition(new Position(1, 2)));
    assertEquals(3, analyzer.locationFromPosition(new Position(2, 1)));
  }
}
