/*
 * Tries Apache POI workbook operations and prints intermediate results. getCellValue opens a
 * workbook file from a fixed path and reads cell B21. It then replaces the formula in A2 with an
 * average over B2:B29 and returns that formula's evaluated number. modifySheet builds a new
 * workbook in memory, fills column E with a chain of formulas, puts their average in F2 and prints
 * its value. Neither method writes a workbook back to disk.
 */
package edu.taldetor.ipac.thoth;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelFileTableImporter {

    // Reads cells of a workbook, replaces the A2 formula and returns its evaluated value
    public Double getCellValue() throws Exception {

        String inputFullFilename = "/Users/sampleuser/Files/java/Poi/data.xlsx";
        
        System.out.printf("----------------------------------------------------> File to open =  %s\n", inputFullFilename);
        
        File f = new File(inputFullFilename);
        // try-with-resources closes the input stream whether the method returns or throws.
        try (FileInputStream stream = new FileInputStream(f)) {
        Workbook workBook = null;

        try {
            // WorkbookFactory detects the file format from its contents. An IOException is logged
            // and then rethrown to the caller.
            workBook = WorkbookFactory.create(stream);
        } catch (IOException ex) {
            System.out.println("IOException: " + ex.getMessage());
            throw ex;
        }

        Sheet sheet = workBook.getSheetAt(0);
        
        // Get Cell B21 value
        Row row21 = sheet.getRow(20);
        Cell cellB = row21.getCell(1);
        System.err.println("----------------------------------------------------> B21 value = " + cellB.getNumericCellValue());


        // Get Cell A2 formula
        Row row = sheet.getRow(1);
        Cell cell = row.getCell(0);
        System.err.println("----------------------------------------------------> A2 formula = " + cell.getCellFormula());
        
        String formula = "AVERAGE(B2:B29)";
        // The new formula replaces A2's formula in memory only.
        cell.setCellFormula(formula);
        System.err.println("----------------------------------------------------> A2 new formula = " + cell.getCellFormula());

        FormulaEvaluator evaluator = workBook.getCreationHelper().createFormulaEvaluator();
        CellValue cellValue = evaluator.evaluate(cell);
        
        return cellValue.getNumberValue();
        }
        
    }
    
    /**
     * Column E (index 4) receives 13 rows: E1 is 321 and each later cell is the one above plus
     * 123. The last is 321 + 12*123 = 1797. The average placed in F2 is therefore 1059.0.
     */
    public void modifySheet() throws Exception {
        
        Workbook workBook = new HSSFWorkbook();
        Sheet sheet = workBook.createSheet();
        int j = 4, excelColIndex = j + 1;
        int numRows = 13;
        
        for (int i = 0; i < numRows; i++) {
            int excelRowIndex = i + 1;
            // Row index i is zero-based, so excelRowIndex is the one-based row number shown in the
            // sheet.
            Row row = sheet.createRow((short) i);
            Cell cell = row.createCell(j);
            if (i == 0) {
                cell.setCellValue(321);
            } else {
                // For i = 1, excelRowIndex is 2 and this builds "=E1+123". The "=" is removed
                // below because setCellFormula takes the formula without it.
                String formula = "=E" + String.format("%d", excelRowIndex-1) + "+123";
                System.out.printf("----------------------------------------------------> excelRowIndex = %d, formula = %s\n", excelRowIndex, formula);
                formula = formula.replaceAll("=", "");
                cell.setCellFormula(formula);
            }
        }


        FormulaEvaluator evaluator = workBook.getCreationHelper().createFormulaEvaluator();

        Row row = sheet.getRow(1);
        Cell cell = row.createCell(5);
        // With numRows = 13 this gives "AVERAGE(E1:E13)", covering every filled cell in column E.
        String formula = "AVERAGE(E1:E" + String.format("%d", numRows) + ")";
        cell.setCellFormula(formula);
        System.err.println("----------------------------------------------------> F2 new formula = " + cell.getCellFormula());
        
        // The evaluator works out the formula chain E1 through E13 on demand to produce the
        // average.
        CellValue cellValue = evaluator.evaluate(cell);
        System.out.println("----------------------------------------------------> F2 value = " + cellValue.getNumberValue());
        
        

    }

}
