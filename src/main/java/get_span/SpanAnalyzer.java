/*
 * Parses a Java program with JavaParser and maps every positioned syntax node to the absolute
 * character offsets it covers. makeLocations builds a table from 1-based line and column to
 * offset, which every span conversion reads. buildPositionMap records each node span in
 * span2NodesMap, keyed by span, and in positionMap, keyed by each covered offset, then regrows
 * crossing spans. getSpanSetIterator runs these steps on demand; runSpanAnalysisPipeline also
 * finds, for each token, the smallest node spans around it.
 */
package get_span;

import com.github.javaparser.JavaToken;
import com.github.javaparser.Position;
import com.github.javaparser.StaticJavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

public class SpanAnalyzer {
  /**
   * Only the text and the span map are set here; the other fields stay null until the pipeline
   * steps run, so parse and makeLocations must come before any span conversion.
   */
  public SpanAnalyzer(String program) {
    this.programString = program;
    this.span2NodesMap = new HashMap<>();
  }

  public void parse() {
    this.parsedRoot = StaticJavaParser.parse(this.programString);
  }

  public void makeLocations() {
    this.locations = new ArrayList<ArrayList<Integer>>();
    this.characters = new ArrayList<ArrayList<Character>>();
    ArrayList<Character> charRow = new ArrayList<Character>();
    ArrayList<Integer> intRow = new ArrayList<Integer>();
    // Each row holds the offsets of one line, with its newline as the last entry (recorded as 'N'
    // among the characters); "ab\nc" gives the rows [0,1,2] and [3].
    for (int i = 0; i < this.programString.length(); i++) {
      char c = this.programString.charAt(i);
      intRow.add(i);
      if (c == '\n') {
        c = 'N';
        charRow.add(c);
        locations.add(intRow);
        intRow = new ArrayList<Integer>();
        characters.add(charRow);
        charRow = new ArrayList<Character>();
      } else {
        charRow.add(c);
      }
    }
    // A last line without a trailing newline still gets a row; an empty program gives no rows.
    if (intRow.size() != 0) {
      locations.add(intRow);
      characters.add(charRow);
    }
  }

  public int locationFromPosition(Position pos) {
    final int line = pos.line - 1;
    final int col = pos.column - 1;
    final int location = this.locations.get(line).get(col);
    return location;
  }

  public Span spanFromPositions(Position begin, Position end) {
    int a = locationFromPosition(begin);
    int b = locationFromPosition(end);
    return new Span(a, b);
  }

  public String getProgSubstr(Span s) {
    int a = s.getStart();
    // Span ends are inclusive, so one is added for substring's exclusive end.
    int b = s.getEnd() + 1;
    final String subStr = this.programString.substring(a, b);
    return subStr;
  }

  public void makeTokenSpans() {
    this.tokenSpans = new ArrayList<TokenSpan>();
    com.github.javaparser.TokenRange tR = this.parsedRoot.getTokenRange().get();
    Iterator<JavaToken> itr = tR.iterator();
    System.out.printf("locationshas size %d\n", this.locations.size());
    while (itr.hasNext()) {
      JavaToken t = itr.next();
      Optional<TokenRange> r = t.getRange().map(range -> new TokenRange(range.begin, range.end));
      String txt = t.getText();
      if (r != null) {
        Position tokBegin = r.get().getBegin();
        Position tokEnd = r.get().getEnd();
        Span s = spanFromPositions(tokBegin, tokEnd);
        int length = s.getLength();
        final String spanSubstr = getProgSubstr(s);
        // This is checked only when assertions are enabled: the text between the token's inclusive
        // offsets should equal its text.
        assert(txt.equals(spanSubstr));
        TokenSpan tokSpan = new TokenSpan(txt, length, s);
        this.tokenSpans.add(tokSpan);
      }
    }
  }
  
  public void initializePositionMap() {
    this.positionMap = new HashMap<Integer, ArrayList<Span>>();
    // One empty list per character offset, so any offset a node covers already has a list to
    // append to.
    for (int i = 0; i < this.programString.length(); i++) {
      ArrayList<Span> v = new ArrayList<Span>();
      positionMap.put(i, v);
    }
  }

  public void sortPostionMapValues() {
    for (int i = 0; i < this.programString.length(); i++) {
      // Collections.sort is stable, so after sorting shortest first, spans of equal length keep
      // their pre-order insertion order, with parents before their descendants.
      Collections.sort(this.positionMap.get(i));
    }
  }

  /**
   * The pre-order walk includes n itself, so the result covers s plus n and every descendant. A
   * node without a position is skipped.
   */
  public Span growSpanViaNodeChildren(Span s, Node n) {
    Node.PreOrderIterator iterator = new Node.PreOrderIterator(n);
    while (iterator.hasNext()) {
      Node child = iterator.next();
      if (!child.getRange().isPresent()) {
        continue;
      }
      final Position childBegin = child.getBegin().get();
      final Position childEnd = child.getEnd().get();
      Span childSpan = spanFromPositions(childBegin, childEnd);
      s = s.mergeSpans(childSpan);
    }
    return s;
  } 

  public Span growSpanViaNodeListChildren(Span s, ArrayList<Node> nodeList) {
    // Each call already folds s into its result, so s grows to cover itself plus the subtree of
    // every listed node.
    for (Node n : nodeList) {
      Span newMergedSpan = growSpanViaNodeChildren(s, n);
      s = s.mergeSpans(newMergedSpan);
    }
    return s;
  }

  public void ensureNoOverlapSpans() {
    // Removals and insertions are collected and applied after the loops, since changing
    // span2NodesMap while iterating its key set would throw ConcurrentModificationException.
    HashSet<Span> invalidSet = new HashSet<Span>();
    HashMap<Span, ArrayList<Node>> updatedMap = new HashMap<Span, ArrayList<Node>>();
    // Every ordered pair is tried, but overlapsWith is one-directional, so a crossing pair is
    // caught only when s1 starts later; a span marked invalid takes part in no further pairs.
    for (Span s1 : this.span2NodesMap.keySet()) {
      for (Span s2 : this.span2NodesMap.keySet()) {
        if (!invalidSet.contains(s1) && !invalidSet.contains(s2)) {
          if(s1.overlapsWith(s2)) {
            // Merge two conflicting spans by growing each over its nodes' children
            ArrayList<Node> s1Nodes = this.span2NodesMap.get(s1);
            Span s1Merged = growSpanViaNodeListChildren(s1, s1Nodes);
            ArrayList<Node> s2Nodes = this.span2NodesMap.get(s2);
            Span s2Merged = growSpanViaNodeListChildren(s2, s2Nodes);
            // A span whose nodes' subtrees lie within it keeps its key. Only a span that grows is
            // replaced, and spans that grow to the same bounds pool their nodes.
            if (!s1Merged.equals(s1)) {
              invalidSet.add(s1);
              updatedMap.computeIfAbsent(s1Merged, k -> new ArrayList<Node>()).addAll(s1Nodes);
            }
            if (!s2Merged.equals(s2)) {
              invalidSet.add(s2);
              updatedMap.computeIfAbsent(s2Merged, k -> new ArrayList<Node>()).addAll(s2Nodes);
            }
          }
        }
      }
    }
    // Old keys are removed before grown spans are inserted, so a grown span equal to an old key is
    // never removed; one equal to a kept key joins its nodes.
    for (Span s : invalidSet) {
      this.span2NodesMap.remove(s);
    }
    for (Span updatedSpan : updatedMap.keySet()) {
      for (Span origSpan : this.span2NodesMap.keySet()) {
        assert(!updatedSpan.overlapsWith(origSpan));
      }
      for (Span updatedSpan2 : updatedMap.keySet()) {
        assert(!updatedSpan.overlapsWith(updatedSpan2));
      }
    }
    for (Map.Entry<Span, ArrayList<Node>> updatedEntry : updatedMap.entrySet()) {
      this.span2NodesMap.computeIfAbsent(updatedEntry.getKey(), k -> new ArrayList<Node>())
          .addAll(updatedEntry.getValue());
    }
  }

  public void buildPositionMap() {
    initializePositionMap();
    Node.PreOrderIterator iterator = new Node.PreOrderIterator(this.parsedRoot);
    while (iterator.hasNext()) {
      Node n = iterator.next();
      // A node the parser made up, such as a lambda parameter's missing type, has no position.
      if (!n.getRange().isPresent()) {
        continue;
      }
      final Position begin = n.getBegin().get();
      final Position end = n.getEnd().get();
      Span s = spanFromPositions(begin, end);
      // Ends are inclusive, so span 4..6 is added to the lists at offsets 4, 5 and 6.
      for(int i = s.getStart(); i <= s.getEnd(); i++) {
        ArrayList<Span> v = positionMap.get(i);
        v.add(s);
      }
      if (!this.span2NodesMap.containsKey(s)) {
        ArrayList<Node> v = new ArrayList<Node>();
        v.add(n);
        this.span2NodesMap.put(s, v);
      } else {
        this.span2NodesMap.get(s).add(n);
      }
    }
    // Overlap fixing runs after every node is recorded and changes only span2NodesMap, so
    // positionMap keeps the original node spans.
    ensureNoOverlapSpans();
    sortPostionMapValues();
  }

  public void populateMinNodeTreeSpans() {
    for (TokenSpan t : this.tokenSpans) {
      // The lists are sorted shortest first, so the first span found at both the token's first and
      // last offsets is the smallest node span covering the whole token. If none is found, both
      // min spans stay null.
      ArrayList<Span> beginSpans = this.positionMap.get(t.getTokenSpanStart());
      ArrayList<Span> endSpans = this.positionMap.get(t.getTokenSpanEnd());
      for (Span s : beginSpans) {
        if (endSpans.contains(s)) {
          t.setMinNodeSpan(s);
          break;
        } 
      }
      Integer length = t.getLength();
      // This pass skips spans no longer than the token. For a one-character token at offset 10
      // (length 0), a node at 10..10 becomes its min node span, and the first longer common span,
      // say 10..14, becomes its min tree span.
      for (Span s : beginSpans) {
        if (endSpans.contains(s)) {
          Integer sLength = s.getLength();
          if (sLength > length) {
            t.setMinTreeSpan(s);
            break;
          }
        }
      }
      int a = t.getTokenSpanStart();
      int b = t.getTokenSpanEnd();
      if (t.getMinNodeSpan() != null && t.getMinTreeSpan() != null) {
        a = t.getMinNodeSpan().getStart();
        b = t.getMinNodeSpan().getEnd();
        a = t.getMinTreeSpan().getStart();
        b = t.getMinTreeSpan().getEnd();
      }
    }
  }

  public Span spanFromNode(Node n) {
    // Throws NoSuchElementException for a node that has no position.
    final Position begin = n.getBegin().get();
    final Position end = n.getEnd().get();
    Span s = spanFromPositions(begin, end);
    return s;
  }

  public String locationsToString() {
    String result = "";
    for (int i = 0; i < this.locations.size(); i++) {
      result += i + " : ";
      for (int j = 0; j < this.locations.get(i).size(); j++) {
        result += this.locations.get(i).get(j) + " ";
      }
      result += "\n";
    }
    return result;
  }

  public String charsToString() {
    String result = "";
    for (int i = 0; i < this.characters.size(); i++) {
      result += i + " : ";
      for (int j = 0; j < this.characters.get(i).size(); j++) {
        result += this.characters.get(i).get(j) + " ";
      }
      result += "\n";
    }
    return result;
  }

  public Iterator<Span> getSpanSetIterator() {
    // The analysis runs only while the span map is empty, so later calls reuse the first result;
    // the iterator runs over the live key set.
    if (this.span2NodesMap.isEmpty()) {
      parse();
      makeLocations();
      buildPositionMap();
    }
    return this.span2NodesMap.keySet().iterator();
  }

  public void runSpanAnalysisPipeline() {
      // Token spans need the parsed tree and locations, and populateMinNodeTreeSpans needs both
      // the token spans and the sorted position map, so this order is required.
      parse();
      makeLocations();
      // Make the TokenSpans
      makeTokenSpans();
      // Make maps now
      buildPositionMap();
      populateMinNodeTreeSpans();
  }

  public ArrayList<TokenSpan> getTokenSpans() {
    return this.tokenSpans;
  }

  public String programString;
  public ArrayList<ArrayList<Integer>>    locations;
  public ArrayList<ArrayList<Character>> characters;
  public ArrayList<TokenSpan> tokenSpans;
  public CompilationUnit parsedRoot;
  /**
   * Maps each offset to the spans of all positioned nodes covering it, shortest first after
   * sorting.
   */
  public HashMap<Integer, ArrayList<Span>> positionMap;
  /**
   * Maps each span to every node with exactly those bounds, after crossing spans are regrown.
   */
  public HashMap<Span, ArrayList<Node>> span2NodesMap;
}
