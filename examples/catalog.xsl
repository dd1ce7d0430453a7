<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:template match="/">
		<books>
			<xsl:for-each select="catalog/book">
				<xsl:sort select="price" data-type="number" order="ascending"/>
				<book>
					<xsl:value-of select="title"/>
					<xsl:text> : </xsl:text>
					<xsl:choose>
						<xsl:when test="price &lt; 8">cheap</xsl:when>
						<xsl:otherwise>regular</xsl:otherwise>
					</xsl:choose>
				</book>
			</xsl:for-each>
		</books>
	</xsl:template>
</xsl:stylesheet>
