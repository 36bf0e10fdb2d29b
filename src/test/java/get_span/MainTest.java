/*
 * Runs Main.main end to end and checks the span lines it prints or writes. The first two tests
 * call it in-process with stdout swapped for a buffer: one passes the source with
 * --program_string, the other reads it from --program_path and writes to --output_path. Lines are
 * sorted before comparison so print order does not matter. The third test starts a separate JVM so
 * the exit status can be read.
 */
package get_span;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MainTest {

  /**
   * Runs Main.main and returns what it printed to stdout.
   */
  private static String runMain(String... args) {
    PrintStream out = System.out;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    System.setOut(new PrintStream(captured));
    try {
      Main.main(args);
    } finally {
      // Restored in finally so a throwing main cannot leave later tests writing into the buffer.
      System.setOut(out);
    }
    return captured.toString();
  }

  private static List<String> sortedLines(String text) {
    String[] lines = text.split("\n");
    Arrays.sort(lines);
    return Arrays.asList(lines);
  }

  @Test
  public void programStringPrintsNodeSpans() {
    // Ends are inclusive: "class D {}" runs from index 0 to 9, and the name D is the single index
    // 6. Each line ends with a space.
    assertEquals(List.of("0 9 ", "6 6 "), sortedLines(runMain("--program_string=class D {}")));
  }

  @Test
  public void programPathWritesSpansToOutputPath(@TempDir Path dir) throws Exception {
    Path program = dir.resolve("P.java");
    Files.write(program, "class P { int x; }".getBytes());
    Path output = dir.resolve("out.txt");
    String printed = runMain("--program_path=" + program, "--output_path=" + output);
    // With an output path, stdout carries only this notice and the spans go to the file.
    assertEquals("writing to file\n", printed);
    assertEquals(List.of("0 17 ", "10 12 ", "10 15 ", "14 14 ", "6 6 "),
        sortedLines(Files.readString(output)));
  }

  @Test
  public void missingProgramExitsWith255() throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // Both no arguments and a nonexistent path must produce the same message and status.
    for (String[] args : List.of(new String[] {}, new String[] {"--program_path=no/such/File.java"})) {
      ProcessBuilder builder = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "get_span.Main");
      builder.command().addAll(Arrays.asList(args));
      // Stderr is discarded so only stdout is compared.
      Process process = builder.redirectError(ProcessBuilder.Redirect.DISCARD).start();
      String printed = new String(process.getInputStream().readAllBytes());
      assertEquals(255, process.waitFor());
      assertEquals("Provided a null program string and output path!\n", printed);
    }
  }
}
