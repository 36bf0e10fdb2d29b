/*
 * Subclass of JavaParser's Range that exposes its begin and end positions through getters.
 */
package get_span;

import com.github.javaparser.Position;
import com.github.javaparser.Range;

public class TokenRange extends Range {
  public TokenRange(Position begin, Position end) {
    super(begin, end);
  }

  public Position getBegin() {
    return this.begin;
  }

  public Position getEnd() {
    return this.end;
  }
}
