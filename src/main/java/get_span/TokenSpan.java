/*
 * Holds one token's text, its inclusive character span, and its length as end minus start (0 for a
 * one-character token). populateMinNodeTreeSpans fills in the smallest enclosing node span and the
 * smallest strictly longer one; both stay null until then, or when no node covers the token.
 */
package get_span;

public class TokenSpan {

  public TokenSpan(String token, int length, Span span) {
    this.token = token;
    this.length = length;
    this.tokenSpan = span;
  }

  public String getToken() {
    return this.token;
  }

  public int getLength() {
    return this.length;
  }

  public int getTokenSpanStart() {
    return this.tokenSpan.getStart();
  }

  public int getTokenSpanEnd() {
    return this.tokenSpan.getEnd();
  }
  
  public void setMinNodeSpan(Span span) {
    this.minNodeSpan = span;
  }

  public void setMinTreeSpan(Span span) {
    this.minTreeSpan = span;
  }

  public Span getTokenSpan() {
    return this.tokenSpan;
  }

  public Span getMinNodeSpan() {
    return this.minNodeSpan;
  }

  public Span getMinTreeSpan() {
    return this.minTreeSpan;
  }

  public final String token;
  public final Integer length;
  public Span tokenSpan;
  public Span minNodeSpan;
  public Span minTreeSpan;
}
