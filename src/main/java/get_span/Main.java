/*
 * Reads a Java program from --program_string or, when that is absent, from the file named by
 * --program_path, and exits with status -1 if neither is given or the file cannot be read. It
 * passes the text to SpanAnalyzer and emits one line per node span, giving its begin and end
 * character offsets. The lines are printed, or written to --output_path when one is given.
 */
package get_span;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Parameters(separators = "=")
public class Main {

  @Parameter
  public List<String> parameters = new ArrayList<>();

  @Parameter(names = {"--program_string"}, description = "Input program as a full string")
  public String programString;

  @Parameter(names = {"--program_path"}, description = "Path to input program")
  public String programPath;

  @Parameter(names = {"--output_path"}, description = "Path to the output for all spans")
  public String outputPath;

  public static String getFileContents(String pathString) throws IOException {
      Path filePath = Paths.get(pathString);
      // Bytes are decoded with the platform default charset, so offsets count decoded chars, not
      // file bytes.
      String fileContents = new String(Files.readAllBytes(filePath));
      return fileContents;
  }

  public static void main(String[] args) {
    String programString;
    Main argClass = new Main();
    JCommander.newBuilder()
              .addObject(argClass)
              .build()
              .parse(args);
    programString = "";
    
    if (argClass.programString != null) {
        programString = argClass.programString;
    } else if (argClass.programPath != null){
        try {
            programString = getFileContents(argClass.programPath);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("Provided a null program string and output path!");
            System.exit(-1);
        }
    } else {
        System.out.println("Provided a null program string and output path!");
        System.exit(-1);
    }
    SpanAnalyzer analyzer = new SpanAnalyzer(programString);
    StringBuilder str = new StringBuilder();
    // The iterator walks the analyzer's span-to-nodes key set, so each distinct span appears once,
    // in hash map order.
    for(Iterator<Span> spanIterator = analyzer.getSpanSetIterator(); spanIterator.hasNext();) {
      Span sp = spanIterator.next();
      // The trailing "%s" puts the newline after a space, so a span from 3 to 17 prints as "3 17
      // \n".
      String nextStr = String.format("%d %d %s", sp.span_begin, sp.span_end, "\n");
      str.append(nextStr);
    }
    if (argClass.outputPath == null) {
      System.out.print(str.toString());
    } else {
      Path outFile = Paths.get(argClass.outputPath);
      System.out.println("writing to file");
      try {
        Files.write(outFile, str.toString().getBytes());
      } catch (IOException e) {
        e.printStackTrace();
        System.exit(-1);
      }
    }
  }
}
