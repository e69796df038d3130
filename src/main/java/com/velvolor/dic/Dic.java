package com.velvolor.dic;

import com.velvolor.util.IntegerHolder;
import com.velvolor.util.StringEscapeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Represents an hierarchical dictionary.
 * 
 * The dictionary consists of nodes organized in a tree structure. Each node
 * can store a name and a value.
 * 
 * The File format
 * ---------------
 * 
 * The hierarchical nature of a dictionary is expressed using tabulators (ASCII
 * character 9, \t). The number of leading tabs of a line defines the level of
 * the node in the tree structure; the first-level nodes are at level 0.
 * Empty lines and lines starting with '#' (COMMENT_SYMBOL) are ignored.
 * 
 * The first character '=' (SEPARATOR_SYMBOL) of a line separates the key (name)
 * from the value part. The character following it selects the kind of value:
 * 
 *   name==value     a plain value (Java escapes are unescaped)
 *   name=>value     a reference value (Java escapes are unescaped)
 *   name=:          a multi-line value, enclosed between a line ":{"
 *                   and a line ":}"
 * 
 * For example:
 * 
 * conf
 * 	version==1.0.0
 * 	text=:
 * 	:{
 * 	first line
 * 	second line
 * 	:}
 * 
 * A line without '=' defines a node with a name only.
 * Note that the character '=' can be inside the value string, only the first
 * occurrence of the char is taken into account.
 */
public class Dic extends DicNode
{

  /** The '=' symbol separating the name from the value part. */
  private static final char SEPARATOR_SYMBOL = '=';

  private static final char NEXT_LEVEL_SYMBOL = '\t';
  
  private static final char LONG_STRING_SYMBOL    = ':';
  
  private static final String BEGIN_SYMBOL = ":{";
  
  private static final String END_SYMBOL = ":}";

  private static final String COMMENT_SYMBOL = "#";
  
  /** The symbol for reference property. */
  private static final char REF_SYMBOL = '>';
  
  private static final char VAL_SYMBOL = '=';

  /**
   * Constructor.
   */
  private Dic()
  {
    root = this;
  }

  /**
   * Constructs a dictionary and loads nodes from a stream. The provided
   * stream is not closed by this call, it's up to the caller
   * to close the stream.
   *
   * @param  inputStream input stream for dictionary data.
   * @throws IOException if an error occurs.
   */
  public Dic(InputStream inputStream) throws IOException
  {
    // UTF-8 is used regardless of the platform default charset.
    this(new InputStreamReader(inputStream, "utf-8"));
  }

  /**
   * Constructs a dictionary and loads nodes from a reader. The provided
   * reader is not closed by this call, it's up to the caller
   * to close it.
   *
   * @param  reader reader for dictionary data.
   * @throws IOException if an error occurs.
   */
  public Dic(Reader reader) throws IOException
  {
    this();
    load(new BufferedReader(reader));
  }

  /**
   * Loads nodes from a reader.
   * The provided reader is not closed by this call, it's up to the caller
   * to close it.
   * 
   * @param reader Reader to read nodes from.
   */
  private void load(BufferedReader reader) throws IOException
  {
    // Fields are reset before loading, so the tree holds only nodes read from this reader.
    root     = this;
    name     = null;
    value    = null;
    children = null;

    IntegerHolder lineNumber = new IntegerHolder(0);
    DicNode child = load(reader, lineNumber, this, new IntegerHolder(0));
    if (child != null)
    {
      addChild(child);
    }
  }
  
  /**
   * Loads nodes from a reader, line by line. 
   * 
   * @param bufferedReader Reader to read nodes from.
   * @param lineNumber Line number in the dictionary file.
   * @param currentNode Node receiving the loaded nodes of level currentLevel.
   * @param currentLevel Level of already loaded nodes. Next loaded nodes have already a 
   *   level set (the level value expressed by leading tabs). currentLevel can be:
   *   - the same as the previous level of the previous node.
   *   - one level higher than the current level (children).
   *   
   * @return A node with a level lower than currentLevel (currentLevel is updated
   *   to its level), or null when the end of input is reached.
   * 
   * @throws IOException in case of IO error or invalid format.
   */
  private DicNode load(BufferedReader bufferedReader, IntegerHolder lineNumber, DicNode currentNode, IntegerHolder currentLevel) throws IOException
  {
    String line;
    
    while ((line = getLine(bufferedReader, lineNumber)) != null)
    {
      String s = line.trim();
      if (s.isEmpty() || s.startsWith(COMMENT_SYMBOL))
      {
        continue;
      }
      
      DicNode newNode = new DicNode(this);
      // The level is taken from the untrimmed line. A leading space before the tabs gives level 0.
      int lineNodeLevel = getLineLevel(line);

      // Find the first occurrence of the separator symbol '='.
      // For example the string '/test/parent=test message' will return position 12.
      // If separatorSymbolPos is < 0 the symbol is not present.
      // In that case the value part is not allowed, only the key part is loaded.
      int separatorSymbolPos = s.indexOf(SEPARATOR_SYMBOL);

      if (separatorSymbolPos < 0)
      {
        newNode.name = s;
      }
      else
      {
        // Only the name is trimmed here. Spaces right after the two-character marker stay in the
        // value.
        newNode.name = s.substring(0, separatorSymbolPos).trim();
        // Load the node value.
        char c;
        // When '=' is the last character, no value is assigned.
        if (s.length() > separatorSymbolPos + 1)
        {
          c = s.charAt(separatorSymbolPos + 1);
          if (c == LONG_STRING_SYMBOL)
          {
            // Long string value.
            newNode.type = 3;
            // The begin marker must be the very next line. A blank or comment line in between is
            // an error.
            line = getLine(bufferedReader, lineNumber); // Read the BEGIN_SYMBOL line.
            if (line == null || !line.trim().equals(BEGIN_SYMBOL))
            {
              throw new IOException(String.format("Begin symbol ('%s') expected, line %d: %s", BEGIN_SYMBOL, lineNumber.value, line));
            }
            StringBuilder sb = new StringBuilder();
            // The end marker is matched after trimming, so a content line consisting only of ":}"
            // cannot be stored.
            while ((line = getLine(bufferedReader, lineNumber)) != null && !line.trim().equals(END_SYMBOL))
            {
              // Strip up to lineNodeLevel + 1 leading tabs; further indentation is kept.
              int i = 0;
              // At most lineNodeLevel + 1 leading tabs are stripped. For example, under a level-1
              // node, the content line "\t\t\tx" keeps "\tx".
              for (i = 0; i <= line.length() - 1 && i <= lineNodeLevel && line.charAt(i) == NEXT_LEVEL_SYMBOL; i++);
              sb.append(line.substring(i));
              sb.append("\n");
            }
            if (line == null)
            {
              throw new IOException(String.format("End symbol (':}') expected, line %d", lineNumber.value));
            }
            // Drops the newline appended after the last content line. An empty block yields ""
            // rather than null.
            if (sb.length() > 0)
            {
               // Remove last \n.
              newNode.value = sb.substring(0, sb.length() - 1);
            }
            else
            {
              newNode.value = "";
            }
          }
          else if (c == REF_SYMBOL)
          {
            // Reference value.
            newNode.value = s.substring(separatorSymbolPos + 2);
            newNode.value = StringEscapeUtil.unescapeJava(newNode.value);
            newNode.type = 1;
          }
          else if (c == VAL_SYMBOL)
          {
            // Plain value.
            newNode.value = s.substring(separatorSymbolPos + 2);
            newNode.value = StringEscapeUtil.unescapeJava(newNode.value);
            newNode.type = 0;
          }
          else
          {
            throw new IOException(String.format("Type of value not supported, line %d: %s", lineNumber.value, line));
          }
        }
      }
      
      // A line at the current level becomes a sibling of the nodes already loaded into
      // currentNode.
      if (lineNodeLevel == currentLevel.value)
      {
        currentNode.addChild(newNode);
        
      }
      else if (lineNodeLevel == currentLevel.value + 1)
      {
        // The indented line belongs to the most recently added node. If currentNode has no
        // children yet, the line is attached to currentNode itself, so a first line with one
        // leading tab is accepted.
        DicNode newCurrentNode = getLastNode(currentNode);
        newCurrentNode.addChild(newNode);
        
        IntegerHolder newLevel = new IntegerHolder(lineNodeLevel);
        // The recursive call consumes the whole indented block. It returns the first line that has
        // a lower level, with newLevel set to that line's level.
        DicNode child = load(bufferedReader, lineNumber, newCurrentNode, newLevel);
        if (child != null)
        {
          // The returned node is back at this call's level, so it is added here and reading
          // continues. A node at a still lower level is passed further up.
          if (currentLevel.value == newLevel.value)
          {
            currentNode.addChild(child);
          }
          else
          {
            currentLevel.value = newLevel.value;
            return child;
          }
        }
      }
      else if (lineNodeLevel > currentLevel.value + 1)
      {
        // Levels can only increase one tab at a time. For example, "\t\tx" directly under a
        // level-0 line is rejected.
        throw new IOException(String.format("Invalid node level, line %d: %s", lineNumber.value, line));
      }
      else
      {
        // A lower level closes this block. The node is handed to the caller that owns that level.
        currentLevel.value = lineNodeLevel;
        return newNode;
      }
    }
    return null;
  }

  /**
   * Gets the last child of the current node or the current node
   * if no childs.
   * @return The last child of the current node or the current node.
   */
  private DicNode getLastNode(DicNode currentNode)
  {
    if (currentNode.isEmpty())
    {
      return currentNode;
    }
    else
    {
      return currentNode.children.get(currentNode.children.size() - 1);
    }
  }

  /**
   * Gets the level of the given line.
   * 
   * The level is the number of the leading NEXT_LEVEL_SYMBOL characters.
   * For example:
   * - "conf" has level 0.
   * - "	version==1.0.0" has level 1.
   * 
   * @return The level of the given line or -1 if the line contains only
   *   NEXT_LEVEL_SYMBOL characters or is empty.
   */
  private int getLineLevel(String line)
  {
    int len = line.length();
    for (int i = 0; i < len; ++i)
    {
      if (line.charAt(i) != NEXT_LEVEL_SYMBOL)
      {
        return i;
      }
    }
    // Lines that are empty or contain only tabs are skipped before this is called, so -1 is not
    // produced while loading.
    return -1;
  }
  
  private String getLine(BufferedReader bufferedReader, IntegerHolder lineNumber) throws IOException
  {
    String line = bufferedReader.readLine();
    if (line != null)
    {
      // Every physical line is counted, including comments, blanks and multi-line content. Error
      // messages therefore report 1-based file line numbers.
      lineNumber.value++;
    }
    return line;
  }
}
